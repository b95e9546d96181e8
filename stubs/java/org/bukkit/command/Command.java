// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
