// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ConsoleCommandSender implements CommandSender {
    @Override public void sendMessage(Component m) { System.out.println("[console] " + PlainTextComponentSerializer.plainText().serialize(m)); }
    @Override public String getName() { return "CONSOLE"; }
}
