// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit;

import java.io.Serializable;
import java.util.Locale;

import org.bukkit.plugin.Plugin;

/**
 * Keys go unchecked here; Bukkit throws on invalid ones.
 */
public record NamespacedKey(String namespace, String key) implements Serializable {
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    @Override public String toString() { return namespace + ":" + key; }
}
