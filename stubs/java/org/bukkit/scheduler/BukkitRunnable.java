// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /**
     * Bukkit throws when cancelling a runnable not yet scheduled; here it does nothing.
     */
    public synchronized void cancel() { if (task != null) task.cancel(); }
    public boolean isCancelled() { return task != null && task.isCancelled(); }

    public BukkitTask runTask(Plugin p) { return task = Bukkit.getScheduler().runTask(p, this); }
    public BukkitTask runTaskLater(Plugin p, long delay) { return task = Bukkit.getScheduler().runTaskLater(p, this, delay); }
    public BukkitTask runTaskTimer(Plugin p, long delay, long period) { return task = Bukkit.getScheduler().runTaskTimer(p, this, delay, period); }
}
