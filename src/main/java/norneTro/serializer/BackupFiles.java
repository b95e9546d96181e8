/*
 * Checks at startup whether the server and plugin versions recorded in database/inf.json still
 * match the running ones. If the file is missing, unreadable, malformed or out of date, the
 * database folder is copied to database_backup beside it and inf.json is rewritten with the
 * current versions. The constructor stores the plugin and runs this check once.
 */
package norneTro.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BackupFiles {
    private static final Gson GSON = new Gson();
    static Plugin plugin;

    public BackupFiles(Plugin plugin) {
        BackupFiles.plugin = plugin;
        checkVersionAndBackup();
    }

    public static void checkVersionAndBackup() {
        File databaseFolder = new File(plugin.getDataFolder(), "database");
        File infFile = new File(databaseFolder, "inf.json");

        String currentServerVersion = Bukkit.getBukkitVersion();
        String currentPluginVersion = plugin.getDescription().getVersion();

        boolean needsBackup = false;

        if (!infFile.exists()) {
            // inf.json не существует — создаём и забэкапим database
            needsBackup = true;
        } else {
            try {
                String content = Files.readString(infFile.toPath());
                Map<?, ?> map = GSON.fromJson(content, Map.class);

                // Exactly two keys are required, so an extra key also triggers a backup; a null
                // parse result counts as malformed.
                if (map == null || !map.containsKey("serverVersion") || !map.containsKey("pluginVersion") || map.size() != 2) {
                    // структура неверна, пересоздаём
                    needsBackup = true;
                } else {
                    String savedServerVersion = String.valueOf(map.get("serverVersion"));
                    String savedPluginVersion = String.valueOf(map.get("pluginVersion"));

                    // Any change in either version, newer or older, triggers a backup.
                    if (!savedServerVersion.equals(currentServerVersion) || !savedPluginVersion.equals(currentPluginVersion)) {
                        needsBackup = true;
                    }
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
                needsBackup = true;  // при ошибке чтения или парсинга — делаем бэкап
            }
        }

        // The backup runs before inf.json is rewritten, and inf.json sits inside the database
        // folder, so the backup keeps the old version file.
        if (needsBackup) {
            if (databaseFolder.exists()) {
                // Бэкапим папку database
                backupDatabaseFolder(databaseFolder);
            }

            // Пишем новый inf.json
            writeInfFile(infFile, currentServerVersion, currentPluginVersion);
        }
    }

    private static void backupDatabaseFolder(File databaseFolder) {
        // Always the same target folder: REPLACE_EXISTING overwrites files from an earlier backup,
        // while files that exist only in the old backup stay.
        File backupFolder = new File(databaseFolder.getParentFile(), "database_backup");
        try {
            copyFolder(databaseFolder.toPath(), backupFolder.toPath());
        } catch (IOException | UncheckedIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Files.walk visits parents before children, so the directories exist before files are copied.
     * IO errors surface wrapped in UncheckedIOException. The walk is closed when the copy ends.
     */
    private static void copyFolder(Path source, Path target) throws IOException {
        try (Stream<Path> walk = Files.walk(source)) {
            walk.forEach(sourcePath -> {
                try {
                    Path targetPath = target.resolve(source.relativize(sourcePath));
                    if (Files.isDirectory(sourcePath)) {
                        Files.createDirectories(targetPath);
                    } else {
                        Files.createDirectories(targetPath.getParent());
                        Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    private static void writeInfFile(File infFile, String serverVersion, String pluginVersion) {
        Map<String, String> data = Map.of(
                "serverVersion", serverVersion,
                "pluginVersion", pluginVersion
        );

        // Creates the database folder when it is missing, as on a first start.
        infFile.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(infFile)) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
