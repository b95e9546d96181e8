/*
 * Looks up a message for a key in the file of the configured language, fills in the placeholders
 * and parses the text as MiniMessage. It then sends the result to a player's action bar or writes
 * it as plain text to the plugin log. plugin and config must be set before the first lookup.
 */
package norneTro;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Settings and messages: config.yml and lang/LANG.yml of the data folder. Messages are MiniMessage
 * text; each {name} in them is filled from the map.
 */
public class Configs {
    public static Plugin plugin;
    public static YamlConfiguration config;
    private static YamlConfiguration messages;

    public static YamlConfiguration getMessages() {
        // The language file loads on first use, and the language is read from config, so config
        // has to be loaded by then.
        if (messages == null) reloadLanguage(config.getString("language", "ru"));
        return messages;
    }

    public static void reloadLanguage(String lang) {
        // Any code starting with "en" picks en.yml and every other code falls back to ru.yml, e.g.
        // "en_us" gives en and "de" gives ru.
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang/" + (lang.startsWith("en") ? "en" : "ru") + ".yml"));
    }

    public static Component rMiniActionMessage(String key, Map<String, ?> values) {
        // A key missing from the file falls back to the key itself, so the raw key name is what
        // gets shown.
        String text = getMessages().getString(key, key);
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                text = text.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
            }
        }
        return MiniMessage.miniMessage().deserialize(text);
    }

    public static void sendMiniActionMessage(Player player, String key, Map<String, ?> values) {
        player.sendActionBar(rMiniActionMessage(key, values));
    }

    public static void sendLoggerMessage(String key, Map<String, ?> values) {
        plugin.getLogger().info(PlainTextComponentSerializer.plainText().serialize(rMiniActionMessage(key, values)));
    }
}
