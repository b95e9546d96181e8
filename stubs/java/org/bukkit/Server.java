// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final List<World> worlds = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Logger logger = newLogger("Server");

    public Server() {
        worlds.add(new World("world"));
    }

    /** A logger that prints "[LEVEL] message" to standard output. */
    public static Logger newLogger(String name) {
        Logger l = Logger.getLogger("standin." + name);
        l.setUseParentHandlers(false);
        for (var h : l.getHandlers()) l.removeHandler(h);
        // A StreamHandler made on System.out, since a ConsoleHandler moved there would close System.err.
        StreamHandler h = new StreamHandler(System.out, new Formatter() {
            @Override public String format(LogRecord r) { return "[" + r.getLevel() + "] " + formatMessage(r) + System.lineSeparator(); }
        }) {
            {
                try { setEncoding("UTF-8"); } catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
            }
            @Override public synchronized void publish(LogRecord r) { super.publish(r); flush(); }
        };
        l.addHandler(h);
        return l;
    }

    public Logger getLogger() { return logger; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public List<World> getWorlds() { return worlds; }

    public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    /**
     * Lists every Player entity in any world, including one marked offline with setOnline(false),
     * whereas the real server lists only connected players.
     */
    public List<Player> getOnlinePlayers() {
        List<Player> all = new ArrayList<>();
        for (World w : worlds) all.addAll(w.getPlayers());
        return all;
    }
}
