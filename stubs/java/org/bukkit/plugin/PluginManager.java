// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Finds the @EventHandler methods of listeners and calls them by priority. */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) { }

    private final List<Handler> handlers = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
        // Only public methods, inherited ones included, are scanned. The real loader also
        // registers non-public handlers that the listener class declares itself.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, m, info));
        }
    }

    public List<Listener> getListeners() { return listeners; }

    /**
     * This returns the event, whereas Bukkit's callEvent returns void.
     */
    public <T extends Event> T callEvent(T event) {
        List<Handler> due = new ArrayList<>();
        for (Handler h : handlers) if (h.method.getParameterTypes()[0].isInstance(event)) due.add(h);
        due.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : due) {
            if (h.info.ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                System.out.println("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to " + h.listener.getClass().getSimpleName());
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }
}
