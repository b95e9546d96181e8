// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);
    String getName();
}
