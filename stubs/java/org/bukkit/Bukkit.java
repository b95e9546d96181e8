// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    /**
     * Replaces any earlier server, unlike Bukkit, which throws once a server is set.
     */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static String getBukkitVersion() { return "1.21.4-R0.1-STANDIN"; }
    public static PlayerProfile createProfile(UUID id, String name) { return new PlayerProfile(id, name); }
}
