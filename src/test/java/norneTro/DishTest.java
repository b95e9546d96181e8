/*
 * Covers packed dishes: placing one from the hand, which turns into a barrier a tick later, eating
 * its parts and packing it back with a left click. It also covers breaking it, handing back a
 * non-food part, and removing the dish once its last part is eaten. Finally it checks inventory
 * clicks with a packed item whose key is already on a desk.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: dishes and packed items. */
class DishTest {
    @Test
    void aPackedDishIsPlacedEatenAndPackedAgain(@TempDir Path dir) throws Exception {
        StandIn server = new StandIn(dir);
        server.send("join Steve", "/nornetro item dish-2/блюдо-2", "/nornetro item dish-2/блюдо-2", "food 4", "hold 0", "right 8 63 8", "tick 1");
        // One tick after the click the block is still air; the barrier appears on the second tick.
        assertTrue(server.send("block 8 64 8").contains("AIR"));
        server.send("tick 1");
        assertTrue(server.send("block 8 64 8").contains("BARRIER"));
        assertEquals(5, DeskTest.count(server.send("tick 5", "entities"), "ItemDisplay"));
        // Only the held packed item is placed; the second one stays in slot 1.
        assertTrue(server.send("inv").contains("[inv] 1: 1 PLAYER_HEAD \"Упакоованный SANDWICH\""));

        // Slot 2 is empty, so the hand eats one part: food goes from 4 to 9 and one display fewer
        // remains.
        assertTrue(server.send("hold 2", "right 8 64 8").contains("[Steve sound] ENTITY_GENERIC_EAT"));
        assertTrue(server.send("status").contains("food 9 saturation 11.0"));
        assertEquals(4, DeskTest.count(server.send("tick 5", "entities"), "ItemDisplay"));

        // The left click packs the dish back: the block clears, no display is left, and the lore
        // lists the four parts.
        server.send("left 8 64 8");
        assertTrue(server.send("block 8 64 8").contains("AIR"));
        String inv = server.send("inv");
        assertTrue(inv.matches("(?s).*\\[inv] 0: 1 PLAYER_HEAD \"Упакованный Сэндвич\" lore=\\[―+ \\| Питателен на все 125% \\| Состоит из: "
                + "\\| item.minecraft.bread 1x \\| item.minecraft.cooked_beef 1x \\| item.minecraft.dried_kelp 1x \\| item.minecraft.beetroot 1x \\| ―+] "
                + "keys=\\{nornetro:key=SANDWICH, nornetro:keyDray=DRAY:KEY:\\d+}.*"), inv);
        assertEquals(0, DeskTest.count(server.send("entities"), "ItemDisplay"));

        // Placed again and then broken, the dish ends up in slot 0 and the block is air.
        server.send("hold 0", "right 8 63 8", "tick 2", "break 8 64 8");
        assertTrue(server.send("block 8 64 8").contains("AIR"));
        assertTrue(server.send("inv").contains("[inv] 0: 1 PLAYER_HEAD \"Упакованный Сэндвич\""));
        server.stop();
    }

    @Test
    void aNonFoodIsHandedBackTheTasteScoreCountsAndTheLastItemEatenRemovesTheDish(@TempDir Path dir) throws Exception {
        // Lets stone go on the tray, so a dish can hold a non-food part.
        StandIn.config(dir, "drayAllowTheAdditionOfExtraneousBlocks: true\n");
        StandIn server = new StandIn(dir);
        server.send("join Steve", "/nornetro item tray/поднос-для-готовки", "/nornetro item crusher/ложка-повара", "give rotten_flesh 1",
                "give bread 1", "give stone 1", "hold 0", "right 4 63 0", "hold 1", "sneak on", "right 4 64 0", "right 4 64 0", "sneak off");
        // Rotten flesh, bread and stone go on the tray and the crusher cooks. Then the empty slot
        // 5, with sneaking, packs the dish into slot 0, and it is placed at 8 64 8.
        server.send("hold 2", "right 4 64 0", "hold 3", "right 4 64 0", "hold 4", "right 4 64 0", "hold 1", "right 4 64 0", "tick 5",
                "hold 5", "sneak on", "right 4 64 0", "sneak off", "hold 0", "right 8 63 8", "tick 2", "hold 5", "food 10");

        // The first bite hits the stone, the last part added; it comes back to slot 0 and the dish
        // stays.
        server.send("right 8 64 8");
        assertTrue(server.send("inv").contains("[inv] 0: 1 STONE \"\""));
        assertTrue(server.send("block 8 64 8").contains("BARRIER"));
        server.send("right 8 64 8");
        assertTrue(server.send("status").contains("food 14 saturation 10.0 health 20.0"));
        String last = server.send("right 8 64 8");
        assertTrue(last.contains("ENTITY_GENERIC_EAT") && !last.contains("[drop]"), last);
        // The final bite brings food from 14 to 17 and health from 20 to 18.
        assertTrue(server.send("status").contains("food 17 saturation 9.0 health 18.0"));
        assertTrue(server.send("block 8 64 8").contains("AIR"));
        server.stop();
    }

    @Test
    void aPackedItemWhoseKeyIsAlreadyThereIsTakenFromTheCursor(@TempDir Path dir) throws Exception {
        StandIn.config(dir, "deskAllowTheAdditionOfExtraneousBlocks: true\n");
        StandIn server = new StandIn(dir);
        server.send("join Steve", "/nornetro item desk/поднос", "/nornetro item dish-1/блюдо-1", "hold 0", "right 2 63 0",
                "mode creative", "hold 1", "right 2 64 0", "tick 5", "pick 1", "hold 2", "sneak on", "right 2 64 0", "sneak off");
        assertTrue(server.send("inv").contains("[inv] 0: 1 PLAYER_HEAD \"Упакоованный BIGCAKE\""));
        // Clicking slot 5 with a BIGCAKE on the cursor whose key is already placed takes it away:
        // one BIGCAKE is left and the cursor is empty.
        server.send("click 5");
        String inv = server.send("inv");
        assertEquals(1, DeskTest.count(inv, "BIGCAKE"), inv);
        assertFalse(inv.contains("cursor"), inv);

        // A SANDWICH, whose key is not placed, moves into slot 5 as usual.
        server.send("/nornetro item dish-2/блюдо-2", "pick 1", "click 5");
        assertTrue(server.send("inv").contains("[inv] 5: 1 PLAYER_HEAD \"Упакоованный SANDWICH\""), "a packed item with its own key moves");
        server.stop();
    }
}
