// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    File getDataFolder();
    InputStream getResource(String name);
    void saveResource(String path, boolean replace);
    void saveDefaultConfig();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    Server getServer();
    String getName();
}
