// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Tasks in server ticks; time passes only through tick(). A task that throws is printed and keeps its schedule. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final List<Thread> asyncThreads = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    private BukkitTask add(Runnable r, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, r, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin p, Runnable r) { return add(r, 0, -1); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(r, delay, -1); }
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(r, delay, Math.max(1, period)); }

    /** Due on the next tick like runTask, then runs on a thread of its own. */
    public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) {
        return add(() -> {
            Thread t = new Thread(r);
            asyncThreads.add(t);
            t.start();
        }, 0, -1);
    }

    /** At shutdown the server waits up to 5 seconds for asynchronous tasks still running. */
    public void waitForAsyncTasks() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (Thread t : asyncThreads) t.join(Math.max(1, end - System.currentTimeMillis()));
    }

    public long getCurrentTick() { return currentTick; }
    /**
     * Bukkit's cancelTasks takes a plugin and cancels only its tasks; this takes none and cancels
     * every task.
     */
    public void cancelTasks() { tasks.forEach(BukkitTask::cancel); }

    /** One tick passes: every task due by now runs, in the order of its time, then of its scheduling. */
    public void tick() {
        currentTick++;
        while (true) {
            tasks.removeIf(BukkitTask::isCancelled);
            BukkitTask t = tasks.stream().filter(x -> x.nextRun <= currentTick)
                    .min(Comparator.<BukkitTask>comparingLong(x -> x.nextRun).thenComparingInt(x -> x.id)).orElse(null);
            if (t == null) return;
            if (t.period > 0) t.nextRun += t.period; else t.cancel();
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                System.out.println("[WARNING] Task #" + t.id + " generated an exception");
                e.printStackTrace(System.out);
            }
        }
    }
}
