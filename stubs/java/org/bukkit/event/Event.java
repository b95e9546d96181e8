// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.event;

/** An event; cancellable ones keep their state here. */
public abstract class Event {
    /**
     * Any event can be cancelled here, while Bukkit keeps this state only on Cancellable events.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
