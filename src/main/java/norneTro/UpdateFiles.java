/*
 * Brings the plugin's config.yml, data.yml and lang files in the data folder up to date with the
 * copies bundled in the jar, in that order, when an instance is built. For config and lang files,
 * any missing leaf key causes the bundled file to overwrite the disk copy, and the user's old
 * values are then written back into keys that still exist. For data.yml, only missing direct
 * entries under four fixed sections are copied in, and everything else is left as it is. The
 * static plugin field is shared by all methods, so the static updateDataFile needs a constructed
 * instance first.
 */
package norneTro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class UpdateFiles {

    /**
     * Set by each constructor call and read by the static updateDataFile, which would hit a null
     * plugin if called before any instance exists.
     */
    static Plugin plugin;
    public UpdateFiles(Plugin pl) {
        plugin = pl;
        updateConfigFile();
        updateDataFile();
        updateLangConfigs();
    }

    public static void updateDataFile() {
        // A missing dataAutoUpdate key counts as true; only an explicit false skips the merge.
        if (!NorneTro.config.getBoolean("dataAutoUpdate", true)) return;

        File dataFile = new File(plugin.getDataFolder(), "data.yml");

        if (!dataFile.exists()) {
            // On first run the bundled file is copied as it is, so there is nothing to merge.
            plugin.saveResource("data.yml", false);
            return;
        }

        YamlConfiguration fileConfig = YamlConfiguration.loadConfiguration(dataFile);
        InputStream stream = plugin.getResource("data.yml");
        // With no bundled data.yml in the jar there is nothing to compare against, so the disk
        // file stays untouched.
        if (stream == null) return;

        YamlConfiguration resourceConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(stream, StandardCharsets.UTF_8)
        );

        // Only these top-level sections are merged; other bundled keys never reach the user's
        // file.
        String[] mainKeys = {"heads", "customItems", "recipeForDesk", "transformations"};

        boolean changed = false;

        for (String mainKey : mainKeys) {
            ConfigurationSection resourceSection = resourceConfig.getConfigurationSection(mainKey);
            if (resourceSection == null) continue;

            // Если секция отсутствует в файле — создаём
            if (!fileConfig.contains(mainKey)) {
                fileConfig.createSection(mainKey);
            }
            ConfigurationSection fileSection = fileConfig.getConfigurationSection(mainKey);

            // getKeys(false) yields only direct children, so whole entries are copied, e.g. a
            // missing heads.SKULLAPPLE comes in complete, but a field missing inside an existing
            // heads.SKULLAPPLE is not added.
            for (String subKey : resourceSection.getKeys(false)) {
                String fullPath = mainKey + "." + subKey;

                // Пропускаем ключи, отключённые через префикс "-"
                if (fileConfig.contains(mainKey + ".-" + subKey)) continue;

                // Если такого ключа нет в файле — добавляем
                if (!fileConfig.contains(fullPath)) {
                    // The whole bundled value or subsection at that path is copied in one set
                    // call.
                    Object value = resourceConfig.get(fullPath);
                    fileConfig.set(fullPath, value);
                    plugin.getLogger().info("Added missing section: "+fullPath);
                    changed = true;
                }
            }
        }

        // Сохраняем обновленный файл
        if (changed) {
            try {
                // The file is rewritten only when at least one entry was added; on an IOException
                // the stack trace is printed and the additions are tried again on the next run.
                fileConfig.save(dataFile);
            } catch (IOException e) {e.printStackTrace();}
        }
    }

    public void updateConfigFile() {
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            plugin.saveDefaultConfig();
            return;
        }
        YamlConfiguration oldConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream stream = plugin.getResource("config.yml");
        if (stream == null) return;

        YamlConfiguration resourceConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(stream, StandardCharsets.UTF_8));

        // getKeys(true) lists paths at every depth, e.g. "a" and "a.b"; sections are skipped so
        // only leaf values decide whether an update is needed.
        Set<String> keys = resourceConfig.getKeys(true);
        boolean missingKey = false;
        for (String key : keys) {
            if (!resourceConfig.isConfigurationSection(key)) {
                if (!oldConfig.contains(key)) {
                    missingKey = true;
                    break;
                }
            }
        }
        // Extra keys in the user's file never trigger a rewrite, only bundled leaves that are
        // absent.
        if (!missingKey) return;

        // The user's leaf values are taken before the file is overwritten below.
        Map<String, Object> oldValues = new HashMap<>();
        for (String key : oldConfig.getKeys(true)) {
            if (oldConfig.isConfigurationSection(key)) continue;
            oldValues.put(key, oldConfig.get(key));
        }

        plugin.saveResource("config.yml", true);

        YamlConfiguration newConfig = YamlConfiguration.loadConfiguration(configFile);
        for (Map.Entry<String, Object> entry : oldValues.entrySet()) {
            String key = entry.getKey();
            // Only keys in the new layout get their old value back: a user value x=5 stays if x is
            // still bundled, is dropped if x was removed, and a newly bundled y keeps its default.
            if (newConfig.contains(key)) {
                newConfig.set(key, entry.getValue());
            }
        }
        try {
            // If this save fails, the disk file stays as the plain bundled copy written above.
            newConfig.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    // === ----------------------------
    // === LANG CONFIG UPDATER
    // === ----------------------------

    public void updateLangConfigs() {
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        // Only these two bundled language files are maintained; each goes through the same check,
        // overwrite and restore sequence as config.yml.
        String[] files = {
                "lang/en.yml",
                "lang/ru.yml"
        };

        for (String resourcePath : files) {
            updateLang(resourcePath);
        }
    }

    private void updateLang(String resourcePath) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        file.getParentFile().mkdirs();

        if (!file.exists()) {
            plugin.saveResource(resourcePath, false);
            return;
        }

        YamlConfiguration oldConfig = YamlConfiguration.loadConfiguration(file);
        InputStream stream = plugin.getResource(resourcePath);
        if (stream == null) return;

        YamlConfiguration resourceConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(stream, StandardCharsets.UTF_8)
        );

        boolean missingKey = false;
        for (String key : resourceConfig.getKeys(true)) {
            if (!resourceConfig.isConfigurationSection(key) && !oldConfig.contains(key)) {
                missingKey = true;
                break;
            }
        }
        if (!missingKey) return;

        Map<String, Object> oldValues = new HashMap<>();
        for (String key : resourceConfig.getKeys(true)) {
            if (resourceConfig.isConfigurationSection(key)) continue;
            if (!oldConfig.contains(key)) {
                // Only the first missing key is logged, since the loop breaks after one line.
                plugin.getLogger().info("Added missing section: " + key);
                break;
            }
        }
        // Every old leaf value is kept for restoring, not only those the bundled file still has;
        // the contains check below filters them.
        for (String key : oldConfig.getKeys(true)) {
            if (!oldConfig.isConfigurationSection(key)) oldValues.put(key, oldConfig.get(key));
        }


        plugin.saveResource(resourcePath, true);
        YamlConfiguration newConfig = YamlConfiguration.loadConfiguration(file);

        for (Map.Entry<String, Object> entry : oldValues.entrySet()) {
            if (newConfig.contains(entry.getKey())) {
                newConfig.set(entry.getKey(), entry.getValue());
            }
        }

        try {
            newConfig.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
