// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit;

import java.io.Serializable;

/**
 * Takes any int, whereas Bukkit's Color rejects bits above 0xFFFFFF.
 */
public record Color(int rgb) implements Serializable {
    public static final Color WHITE = new Color(0xFFFFFF);
    public static final Color GRAY = new Color(0x808080);
}
