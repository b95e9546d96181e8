// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.event;

public interface Listener { }
