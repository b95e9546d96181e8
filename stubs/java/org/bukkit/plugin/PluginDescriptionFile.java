// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** plugin.yml: name, version, main and the commands. */
public class PluginDescriptionFile {
    private final YamlConfiguration yml;

    /**
     * A missing name, version or main is not checked here, while Bukkit throws
     * InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream in) {
        yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public String getName() { return yml.getString("name"); }
    public String getVersion() { return yml.getString("version"); }
    public String getMain() { return yml.getString("main"); }

    public ConfigurationSection getCommands() {
        ConfigurationSection c = yml.getConfigurationSection("commands");
        return c != null ? c : new ConfigurationSection();
    }
}
