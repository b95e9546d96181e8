/*
 * Exercises a desk on StandIn: placing it, putting foods on its slots, and eating the last one put
 * on. It also covers taking items back while sneaking, cooking with the crusher, and breaking it
 * for its contents. Further cases are the five-slot limit, the food cap, creative mode keeping the
 * held item, the push off the desk, and the setting that admits non-food items.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: the desk. */
class DeskTest {
    /** A player with a desk placed at 2 64 0, the crusher in slot 1 and the given items from slot 2 on. */
    static StandIn withDesk(Path dir, String... gives) throws Exception {
        StandIn server = new StandIn(dir);
        server.send("join Steve", "/nornetro item desk/поднос", "/nornetro item crusher/ложка-повара");
        server.send(gives);
        // Clicking the top of 2 63 0 places the desk on 2 64 0, the block above.
        assertTrue(server.send("hold 0", "right 2 63 0").contains("[Steve actionbar] Доска поставлена"));
        return server;
    }

    /**
     * Counts the output lines that contain the text; other tests use it to count displays and
     * drops.
     */
    static long count(String out, String line) { return out.lines().filter(l -> l.contains(line)).count(); }

    @Test
    void aDeskTakesFoodsIsEatenFromCooksAndBreaks(@TempDir Path dir) throws Exception {
        StandIn server = withDesk(dir, "give bread 2", "give cooked_beef 1", "give apple 1", "food 10");
        assertFalse(server.send("inv").contains("HEAVY_WEIGHTED_PRESSURE_PLATE"));
        assertTrue(server.send("block 2 64 0").contains("[block] 2 64 0 HEAVY_WEIGHTED_PRESSURE_PLATE"));
        // Bread, beef and apple go on in this order, and the five ticks let their displays show.
        server.send("hold 2", "right 2 64 0", "hold 3", "right 2 64 0", "hold 4", "right 2 64 0", "tick 5");
        String shown = server.send("entities");
        assertTrue(shown.contains("ItemDisplay BREAD") && shown.contains("ItemDisplay COOKED_BEEF") && shown.contains("ItemDisplay APPLE"), shown);

        // Slot 5 is empty, so the hand eats the apple, the last item put on, raising food 10 to
        // 14.
        assertTrue(server.send("hold 5", "right 2 64 0").contains("[Steve sound] ENTITY_GENERIC_EAT"));
        assertTrue(server.send("status").contains("food 14 saturation 7.0"));
        server.send("tick 5");
        assertFalse(server.send("entities").contains("ItemDisplay APPLE"));

        // Sneaking takes back the beef, the last item left on top, into slot 0, which the desk
        // freed.
        server.send("sneak on", "right 2 64 0", "sneak off");
        assertTrue(server.send("inv").contains("[inv] 0: 1 COOKED_BEEF"));
        // With only bread on the desk the crusher refuses; once the second bread and the beef go
        // back on, it cooks and gives 5 experience.
        assertTrue(server.send("hold 1", "right 2 64 0").contains("[Steve sound] ENTITY_VILLAGER_NO"));
        server.send("hold 2", "right 2 64 0", "hold 0", "right 2 64 0");
        assertTrue(server.send("hold 1", "right 2 64 0").contains("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(server.send("status").contains("exp 5 "));

        // Breaking the desk drops the SANDWICH, the one bread left over and the desk item, three
        // drops in all.
        String broken = server.send("break 2 64 0");
        assertTrue(broken.contains("[drop] 1 PLAYER_HEAD \"SANDWICH\""), broken);
        assertTrue(broken.contains("[drop] 1 BREAD \"\""), broken);
        assertTrue(broken.contains("[drop] 1 HEAVY_WEIGHTED_PRESSURE_PLATE \"Доска\""), broken);
        assertEquals(3, count(broken, "[drop]"), broken);
        assertTrue(server.send("block 2 64 0").contains("AIR"));
        server.stop();
    }

    @Test
    void aCookedOutputSkipsTheOccupiedSlots(@TempDir Path dir) throws Exception {
        StandIn server = withDesk(dir, "give apple 1", "give carrot 1", "give bread 1", "give cooked_beef 1");
        // Apple, carrot, bread and beef fill four slots; the crusher turns bread and beef into a
        // SANDWICH while apple and carrot stay.
        server.send("hold 2", "right 2 64 0", "hold 3", "right 2 64 0", "hold 4", "right 2 64 0", "hold 5", "right 2 64 0", "hold 1", "right 2 64 0");
        String broken = server.send("break 2 64 0");
        assertTrue(broken.contains("[drop] 1 APPLE") && broken.contains("[drop] 1 CARROT") && broken.contains("[drop] 1 PLAYER_HEAD \"SANDWICH\""), broken);
        server.stop();
    }

    @Test
    void slotsAreLimitedEatingIsCappedAndCreativeKeepsTheHand(@TempDir Path dir) throws Exception {
        StandIn server = withDesk(dir, "give stone 1", "give kelp 3", "give rotten_flesh 4", "give golden_apple 1");
        assertTrue(server.send("hold 2", "right 2 64 0").contains("[Steve sound] ENTITY_VILLAGER_NO"));
        assertTrue(server.send("inv").contains("[inv] 2: 1 STONE"));
        // Two kelp, two rotten flesh and the golden apple fill all five slots, so the next flesh
        // is refused and two of the four stay in hand.
        server.send("hold 3", "right 2 64 0", "right 2 64 0", "hold 4", "right 2 64 0", "right 2 64 0", "hold 5", "right 2 64 0");
        assertTrue(server.send("hold 4", "right 2 64 0").contains("[Steve actionbar] Все 5 слотов доски заняты"));
        assertTrue(server.send("inv").contains("[inv] 4: 2 ROTTEN_FLESH"));

        // Slot 6 is empty, so this eats the golden apple on top: food 18 stops at 20 and its
        // effects apply.
        server.send("hold 6", "food 18", "right 2 64 0");
        String fed = server.send("status");
        assertTrue(fed.contains("food 20 saturation 14.0 health 20.0") && fed.contains("REGENERATION 100 1") && fed.contains("ABSORPTION 2400 0"), fed);
        server.send("right 2 64 0");
        assertTrue(server.send("status").contains("health 18.0"));

        // Eating the second flesh leaves the two kelp, which the crusher turns into two dried
        // kelp.
        server.send("right 2 64 0");
        assertTrue(server.send("hold 1", "right 2 64 0").contains("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP"));
        server.send("tick 5");
        assertEquals(2, count(server.send("entities"), "ItemDisplay DRIED_KELP"));

        // In creative, adding kelp still leaves one kelp in slot 3.
        server.send("mode creative", "hold 3", "right 2 64 0");
        assertTrue(server.send("inv").contains("[inv] 3: 1 KELP"));
        server.send("move 2.5 64 0.5");
        assertTrue(server.send("move 2.6 64 0.5").contains("[Steve velocity]"));
        server.stop();
    }

    @Test
    void extraneousItemsGoOnTheDeskWhenAllowed(@TempDir Path dir) throws Exception {
        StandIn.config(dir, "deskAllowTheAdditionOfExtraneousBlocks: true\n");
        StandIn server = withDesk(dir, "give stone 1");
        assertTrue(server.send("hold 2", "right 2 64 0").contains("[Steve sound] ENTITY_ITEM_PICKUP"));
        // Stone goes on, but an empty-hand click prints nothing, because the stone is not eaten.
        assertTrue(server.send("hold 5", "right 2 64 0").replaceAll("> .*\n", "").isEmpty(), "stone is not eaten");
        server.stop();
    }
}
