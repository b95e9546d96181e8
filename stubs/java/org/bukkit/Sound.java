// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit;

public enum Sound {
    BLOCK_CAMPFIRE_CRACKLE, BLOCK_WOOD_BREAK, ENTITY_ENDERMAN_TELEPORT, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_GENERIC_EAT, ENTITY_ITEM_PICKUP, ENTITY_VILLAGER_NO, ITEM_FIRECHARGE_USE
}
