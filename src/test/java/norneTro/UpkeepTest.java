/*
 * Places desks, a tray, dishes and a lit smoker through one StandIn session, takes away their
 * supports, and checks the drops at the 200-tick cycle and the database rows after the next save.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: every 200 ticks blocks that lost their support go, every 400 ticks the databases are written. */
class UpkeepTest {
    /**
     * Opens the SQLite file directly while the server still runs and counts the rows of
     * block_table.
     */
    static int rows(Path db) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM block_table")) {
            return rs.getInt(1);
        }
    }

    @Test
    void unsupportedBlocksGoAndStateIsSaved(@TempDir Path dir) throws Exception {
        StandIn server = new StandIn(dir);
        server.send("join Steve", "/nornetro item desk/поднос", "/nornetro item desk/поднос", "/nornetro item tray/поднос-для-готовки",
                "/nornetro item dish-3/блюдо-3", "give bread 1", "give flint_and_steel 1", "give clock 1");
        server.send("hold 0", "right 2 63 0", "right 6 63 0", "hold 3", "right 2 64 0", "hold 1", "right 6 64 0",
                "hold 2", "right 8 63 8", "set 12 64 0 smoker", "tick 2");
        server.send("hold 0", "/nornetro item dish-3/блюдо-3", "right 12 64 0", "tick 2", "hold 4", "right 12 64 0");
        // The supports go: the block under the first desk and the one under the dish-3 turn to
        // air, and the smoker under the second dish becomes stone.
        server.send("set 2 63 0 air", "set 8 63 8 air", "set 12 64 0 stone", "tick 195");
        // At 199 ticks in total, nothing has been removed yet.
        assertTrue(server.send("block 6 65 0").contains("OAK_TRAPDOOR"));

        String cycle = server.send("tick 5");
        assertTrue(cycle.contains("[drop] 1 BREAD") && cycle.contains("[drop] 1 HEAVY_WEIGHTED_PRESSURE_PLATE"), cycle);
        assertTrue(cycle.contains("[drop] 1 OAK_TRAPDOOR"), cycle);
        assertTrue(cycle.contains("[drop] 1 PLAYER_HEAD \"Упакованный Двухъярусный торт\" at 8.5 65.0 8.5"), cycle);
        assertTrue(cycle.contains("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP"), "the oven went out: " + cycle);
        // Exactly four drops: the unsupported desk with its bread, the tray and the packed dish;
        // the dish on the stone stays.
        assertEquals(4, DeskTest.count(cycle, "[drop]"), cycle);
        assertTrue(server.send("block 6 64 0").contains("HEAVY_WEIGHTED_PRESSURE_PLATE"));
        assertTrue(server.send("block 12 65 0").contains("BARRIER"));
        assertFalse(server.send("hold 5", "right 12 64 0").contains("actionbar"));

        Path database = dir.resolve("plugins/NorneTro/database");
        // 204 ticks have run so far, so no save has happened yet; 200 more cross tick 400, after
        // which the desk left at 6 64 0 and the dish on the stone are the rows.
        assertEquals(0, rows(database.resolve("Desks.db")));
        server.send("tick 200");
        assertEquals(1, rows(database.resolve("Desks.db")));
        assertEquals(1, rows(database.resolve("Dishes.db")));
        server.stop();
    }
}
