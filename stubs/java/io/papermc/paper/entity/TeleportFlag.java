// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package io.papermc.paper.entity;

/** What a teleport keeps of the entity's state. */
public interface TeleportFlag {
    enum EntityState implements TeleportFlag { RETAIN_PASSENGERS }
}
