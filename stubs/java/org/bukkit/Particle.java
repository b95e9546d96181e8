// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit;

public enum Particle { ITEM, FLAME, LARGE_SMOKE, PORTAL, WAX_ON, HEART, HAPPY_VILLAGER, CLOUD }
