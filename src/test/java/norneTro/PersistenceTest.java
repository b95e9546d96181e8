/*
 * Checks that state outlives the process: each test drives StandIn consoles on one @TempDir
 * folder, stops one, starts another on the same folder and compares what the console shows. Only
 * the files the plug-in keeps under plugins/NorneTro carry state from one process to the next. The
 * third test hand-writes a Drays.db row in a table with only id and data columns, then reads the
 * block and drayType columns after a run.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import norneTro.dray.Dray;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: desks, trays, dishes and packed items are back after a stop and a new start. */
class PersistenceTest {
    @Test
    void everythingPlacedIsBackAfterARestart(@TempDir Path dir) throws Exception {
        StandIn server = new StandIn(dir);
        // Going by the holds below, the given items fill slots 0 to 6 in the order given: desk,
        // tray, crusher, dish-3, dish-2, bread, beef.
        server.send("join Steve", "/nornetro item desk/поднос", "/nornetro item tray/поднос-для-готовки", "/nornetro item crusher/ложка-повара",
                "/nornetro item dish-3/блюдо-3", "/nornetro item dish-2/блюдо-2", "give bread 1", "give beef 1");
        server.send("hold 0", "right 2 63 0", "hold 5", "right 2 64 0", "hold 1", "right 4 63 0", "hold 2", "sneak on", "right 4 64 0",
                "right 4 64 0", "sneak off", "hold 6", "right 4 64 0", "hold 3", "right 8 63 8", "tick 5");
        String before = server.send("entities");
        server.stop();

        server = new StandIn(dir);
        String after = server.send("tick 5", "entities");
        // Checking the listing from before the stop as well keeps a display that never appeared
        // from passing as one lost on restart.
        for (String shown : new String[] {"ItemDisplay BREAD at 2.80", "ItemDisplay BEEF at 4.50", "ItemDisplay PLAYER_HEAD at 8.50", "ItemDisplay COCOA_BEANS at 8.50"}) {
            assertTrue(before.contains(shown) && after.contains(shown), shown + "\n" + after);
        }
        // Dish-2 is placed only after the restart; the barrier above it and five displays at x
        // 10.50 show the new placement still works.
        server.send("join Steve", "hold 4", "right 10 63 10", "tick 2");
        assertTrue(server.send("block 10 64 10").contains("BARRIER"));
        assertEquals(5, DeskTest.count(server.send("tick 5", "entities"), "at 10.50"));
        assertTrue(server.send("hold 0", "right 2 64 0").contains("ENTITY_GENERIC_EAT"));
        // A third sneaking crusher click must name the type that follows the one the two clicks
        // before the stop had set, so the tray's type was read back.
        assertTrue(server.send("hold 2", "sneak on", "right 4 64 0").contains("Тип блюда: Двухъярусный торт"));
        server.stop();
    }

    @Test
    void aDishWhoseTypeWasRemovedIsStillShown(@TempDir Path dir) throws Exception {
        StandIn.run(dir, "join Steve", "/nornetro item dish-2/блюдо-2", "hold 0", "right 8 63 8", "tick 3");
        Path folder = dir.resolve("plugins/NorneTro");
        // Before the second run, config.yml is replaced by this one key and data.yml loses its
        // SANDWICH entry under transformations.
        Files.writeString(folder.resolve("config.yml"), "dataAutoUpdate: false\n");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(folder.resolve("data.yml").toFile());
        data.set("transformations.SANDWICH", null);
        data.save(folder.resolve("data.yml").toFile());

        String shown = StandIn.run(dir, "tick 5", "entities");
        // The dish from the first run must still show its five displays, and no exception text may
        // be printed while loading it.
        assertEquals(5, DeskTest.count(shown, "ItemDisplay"), shown);
        assertFalse(shown.contains("Exception"), shown);
    }

    @Test
    void olderTablesAreReadAndRewritten(@TempDir Path dir) throws Exception {
        Path db = dir.resolve("plugins/NorneTro/database/Drays.db");
        Files.createDirectories(db.getParent());
        // The row is built as the data column holds it: the item goes through
        // BukkitObjectOutputStream and Base64 into itemsBase64, then the whole StoredDray through
        // Java serialization and Base64 again.
        Dray.StoredDray stored = new Dray.StoredDray();
        stored.location = "world;4;64;0";
        stored.drayType = "SANDWICH";
        ByteArrayOutputStream item = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(item)) {
            out.writeObject(new ItemStack(Material.BREAD));
        }
        stored.itemsBase64 = Base64.getEncoder().encodeToString(item.toByteArray());
        ByteArrayOutputStream row = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(row)) {
            out.writeObject(stored);
        }
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            c.createStatement().executeUpdate("CREATE TABLE block_table (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
            PreparedStatement insert = c.prepareStatement("INSERT INTO block_table (data) VALUES (?)");
            insert.setString(1, Base64.getEncoder().encodeToString(row.toByteArray()));
            insert.executeUpdate();
        }
        Files.writeString(dir.resolve("world.txt"), "4,64,0 OAK_TRAPDOOR\n");

        StandIn server = new StandIn(dir);
        assertTrue(server.send("tick 5", "entities").contains("ItemDisplay PLAYER_HEAD at 4.50"), "loaded and packed again");
        server.stop();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet rs = c.createStatement().executeQuery("SELECT block, drayType FROM block_table")) {
            // After the stop the table has block and drayType columns, and the type is RESULT
            // rather than the stored SANDWICH, matching the packed display seen above.
            assertEquals("world;4;64;0", rs.getString("block"));
            assertEquals("RESULT", rs.getString("drayType"));
        }
        server = new StandIn(dir);
        // No hold is sent, and the crusher is the only item given, so it is in hand; its click
        // brings the bread display back.
        server.send("join Steve", "/nornetro item crusher/ложка-повара", "right 4 64 0");
        assertTrue(server.send("tick 5", "entities").contains("ItemDisplay BREAD at 4.50"));
        server.stop();
    }
}
