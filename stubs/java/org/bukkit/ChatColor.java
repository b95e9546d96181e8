// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit;

public enum ChatColor {
    GRAY('7'), DARK_GRAY('8'), GOLD('6'), WHITE('f');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
