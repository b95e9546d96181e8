// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.inventory;

/**
 * Only two flags are listed here, while Bukkit defines more.
 */
public enum ItemFlag { HIDE_ENCHANTS, HIDE_ATTRIBUTES }
