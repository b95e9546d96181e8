/*
 * Packs tray dishes and places them on smokers lit by flint and steel or by coal. It checks the
 * progress shown with a clock, raw beef and potatoes turning cooked, and cooked food later burning
 * to coal. It also checks putting a smoker out, and that a dish lit with the wrong fire stays raw.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: dishes cook on smokers. */
class OvenTest {
    /** Packs the tray at 4 64 0, switched by the presses and filled from the hotbar slots, into a packed dish in slot 0; the crusher is in slot 1. */
    static void packDish(StandIn server, int presses, String... fill) throws Exception {
        // The crusher in slot 1, used while sneaking, switches the dish type once per press.
        server.send("hold 1", "sneak on");
        for (int i = 0; i < presses; i++) server.send("right 4 64 0");
        server.send("sneak off");
        for (String slot : fill) server.send("hold " + slot, "right 4 64 0");
        // Cooks with the crusher and waits for the displays, then the empty slot 8 packs the dish
        // while sneaking; it lands in slot 0.
        server.send("hold 1", "right 4 64 0", "tick 5", "hold 8", "sneak on", "right 4 64 0", "sneak off");
    }

    /** A packed sandwich of raw beef lit by flint and steel at 6 64 0, a packed grill of potatoes lit by coal at 10 64 0; both have empty slots. */
    static StandIn withOvens(Path dir) throws Exception {
        StandIn server = new StandIn(dir);
        server.send("join Steve", "/nornetro item tray/поднос-для-готовки", "/nornetro item crusher/ложка-повара", "give beef 2", "give potato 2",
                "give flint_and_steel 1", "give coal 1", "give clock 1", "give iron_shovel 1", "hold 0", "right 4 63 0");
        // Two presses with two beef make the sandwich, which is then lit by the flint and steel in
        // slot 4.
        packDish(server, 2, "2", "2");
        server.send("set 6 64 0 smoker", "hold 0", "right 6 64 0", "tick 2", "hold 4", "right 6 64 0");
        // Four presses with two potatoes make the grill, lit by the coal in slot 5.
        packDish(server, 4, "3", "3");
        server.send("set 10 64 0 smoker", "hold 0", "right 10 64 0", "tick 2", "hold 5");
        assertTrue(server.send("right 10 64 0").contains("[Steve sound] BLOCK_CAMPFIRE_CRACKLE"));
        return server;
    }

    @Test
    void rawFoodsCookOnLitSmokersThenBurnUntilPutOut(@TempDir Path dir) throws Exception {
        StandIn server = withOvens(dir);
        // Slot 6 holds the clock, which reports the time left and the progress.
        assertTrue(server.send("hold 6", "right 10 64 0").contains("[Steve actionbar] Осталось 0 мин 4 сек, готово 0%"));
        String sandwich = server.send("right 6 64 0");
        assertTrue(sandwich.contains("[Steve actionbar] Осталось 0 мин 6 сек, готово 5%"), sandwich);
        server.send("tick 130");
        String cooked = server.send("entities");
        assertEquals(2, DeskTest.count(cooked, "ItemDisplay COOKED_BEEF"), cooked);
        assertEquals(2, DeskTest.count(cooked, "ItemDisplay BAKED_POTATO"), cooked);
        assertTrue(server.send("right 6 64 0").contains("[Steve actionbar] Блюдо готово"));

        String burnt = server.send("tick 800", "entities");
        assertTrue(DeskTest.count(burnt, "ItemDisplay COAL") > 0, burnt);
        assertFalse(burnt.contains("Exception"), "the empty slots do not burn: " + burnt);
        // The iron shovel in slot 7 puts the grill out.
        assertTrue(server.send("hold 7", "right 10 64 0").contains("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP"));
        server.send("right 6 64 0");
        // Counted once both ovens are out; the coal must not grow over 300 more ticks.
        long coal = DeskTest.count(server.send("entities"), "ItemDisplay COAL");
        server.send("tick 300");
        assertTrue(server.send("hold 6", "right 10 64 0", "right 6 64 0").replaceAll("> .*\n", "").isEmpty(), "the ovens are out");
        assertEquals(coal, DeskTest.count(server.send("entities"), "ItemDisplay COAL"));
        server.stop();
    }

    @Test
    void theWrongFireDoesNotCookAndWaterPutsOutASmokerLitTwice(@TempDir Path dir) throws Exception {
        StandIn server = new StandIn(dir);
        server.send("join Steve", "/nornetro item tray/поднос-для-готовки", "/nornetro item crusher/ложка-повара", "give beef 2",
                "give flint_and_steel 1", "give water_bucket 1", "give clock 1", "hold 0", "right 4 63 0");
        packDish(server, 4, "2", "2");
        // Flint and steel twice on a four-press dish of beef; after 120 ticks the beef is still
        // raw.
        server.send("set 6 64 0 smoker", "hold 0", "right 6 64 0", "tick 2", "hold 3", "right 6 64 0", "right 6 64 0", "tick 120");
        assertEquals(2, DeskTest.count(server.send("entities"), "ItemDisplay BEEF"));
        assertTrue(server.send("hold 5", "right 6 64 0").contains("[Steve actionbar] Осталось 0 мин 4 сек"));
        // The water bucket in slot 4 puts the smoker out.
        assertTrue(server.send("hold 4", "right 6 64 0").contains("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(server.send("hold 5", "right 6 64 0").replaceAll("> .*\n", "").isEmpty(), "the oven is out");
        server.stop();
    }
}
