// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable runnable;
    final long period;
    final int id;
    long nextRun;
    private boolean cancelled;

    BukkitTask(int id, Runnable runnable, long nextRun, long period) { this.id = id; this.runnable = runnable; this.nextRun = nextRun; this.period = period; }

    public int getTaskId() { return id; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
