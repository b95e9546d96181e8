/*
 * Starts StandIn on prepared folders. It checks that config.yml, data.yml and the language files
 * gain missing keys while user values and switched-off entries stay, and that data.yml is left
 * alone when dataAutoUpdate is false. It also checks that the database folder is copied to
 * database_backup only when inf.json's versions differ or cannot be read, and that a failed copy
 * does not stop the start.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 and 3: settings upkeep and the database backup, on the stand-in's start. */
class FilesTest {
    static YamlConfiguration yaml(Path file) { return YamlConfiguration.loadConfiguration(file.toFile()); }

    /** The shipped data.yml less the GRILL dish type, with the driedKelp recipe switched off. */
    static void writeOldData(Path folder, String config) throws Exception {
        Files.createDirectories(folder.resolve("lang"));
        Files.writeString(folder.resolve("config.yml"), config);
        // Reads the data.yml bundled on the test classpath, as UTF-8.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new InputStreamReader(
                FilesTest.class.getClassLoader().getResourceAsStream("data.yml"), StandardCharsets.UTF_8));
        data.set("transformations.GRILL", null);
        // Renaming the key to -driedKelp switches the recipe off, so the update must not add
        // driedKelp back.
        data.set("recipeForDesk.-driedKelp", data.get("recipeForDesk.driedKelp"));
        data.set("recipeForDesk.driedKelp", null);
        data.save(folder.resolve("data.yml").toFile());
    }

    @Test
    void missingKeysAreAddedAndTheUsersValuesStay(@TempDir Path dir) throws Exception {
        Path folder = dir.resolve("plugins/NorneTro");
        writeOldData(folder, "emeraldsPerTrade: 7\n");
        // A user message whose tag is stripped and whose {component} reads Desks in the log.
        Files.writeString(folder.resolve("lang/ru.yml"), "init: '<green>Готов {component}'\n");

        String out = StandIn.run(dir, "join Steve");

        YamlConfiguration config = yaml(folder.resolve("config.yml"));
        assertEquals(7, config.getInt("emeraldsPerTrade"));
        // helpSecond was missing and is added with its default of 3.
        assertEquals(3, config.getInt("helpSecond"));
        YamlConfiguration data = yaml(folder.resolve("data.yml"));
        assertTrue(data.contains("transformations.GRILL.maxItems"));
        assertFalse(data.contains("recipeForDesk.driedKelp"));
        YamlConfiguration ru = yaml(folder.resolve("lang/ru.yml"));
        assertEquals("<green>Готов {component}", ru.getString("init"));
        assertTrue(ru.contains("commandUpdate"));
        assertTrue(out.contains("[INFO] Готов Desks"), out);
    }

    @Test
    void dataStaysAsItIsWhenAutoUpdateIsOff(@TempDir Path dir) throws Exception {
        Path folder = dir.resolve("plugins/NorneTro");
        writeOldData(folder, "dataAutoUpdate: false\n");
        String before = Files.readString(folder.resolve("data.yml"));

        StandIn.run(dir, "join Steve");

        assertEquals(before, Files.readString(folder.resolve("data.yml")));
    }

    @Test
    void theDatabaseIsCopiedOnlyWhenAVersionChanged(@TempDir Path dir) throws Exception {
        Path database = dir.resolve("plugins/NorneTro/database");
        File backup = dir.resolve("plugins/NorneTro/database_backup").toFile();
        StandIn.run(dir, "join Steve");
        String inf = Files.readString(database.resolve("inf.json"));
        // The first start writes inf.json with the current versions but makes no backup.
        assertTrue(inf.contains("\"pluginVersion\":\"1.0\"") && inf.contains("\"serverVersion\":\"1.21.4-R0.1-STANDIN\""), inf);
        assertFalse(backup.exists());

        // An older pluginVersion makes the next start copy the database and rewrite inf.json to
        // the current versions.
        Files.writeString(database.resolve("inf.json"), inf.replace("1.0", "0.9"));
        StandIn.run(dir, "join Steve");
        assertTrue(new File(backup, "Desks.db").isFile() && new File(backup, "PackedItems.db").isFile());
        assertEquals(new com.google.gson.Gson().fromJson(inf, java.util.Map.class),
                new com.google.gson.Gson().fromJson(Files.readString(database.resolve("inf.json")), java.util.Map.class));

        // An inf.json without serverVersion counts as malformed and also leads to a backup.
        Files.writeString(database.resolve("inf.json"), "{\"pluginVersion\":\"1.0\"}");
        deleteAll(backup);
        StandIn.run(dir, "join Steve");
        assertTrue(backup.isDirectory(), "a malformed inf.json makes a backup");

        // That start rewrote inf.json, so a further start copies nothing.
        deleteAll(backup);
        StandIn.run(dir, "join Steve");
        assertFalse(backup.exists());

        Files.writeString(database.resolve("inf.json"), inf.replace("1.0", "0.9"));
        // A directory already at Desks.db inside the backup makes the copy fail, yet the plugin
        // starts, serves commands and updates inf.json.
        Files.createDirectories(backup.toPath().resolve("Desks.db/old"));
        Files.writeString(backup.toPath().resolve("Desks.db/old/data"), "");
        String out = StandIn.run(dir, "join Steve", "/nornetro item desk/поднос");
        assertTrue(out.contains("[Steve] Выдан предмет: Поднос"), "a copy that fails does not stop the start: " + out);
        assertTrue(Files.readString(database.resolve("inf.json")).contains("\"pluginVersion\":\"1.0\""));
    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories; listFiles returns
     * null for plain files and missing paths.
     */
    static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }
}
