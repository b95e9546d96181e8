/*
 * Puts pumpkin pie, chorus fruit and glow berries on a desk and eats them, checking the particle
 * effect, the teleport and the ride-and-lift effect. It then cooks sweet berries with beetroot
 * into a SUGAR item that carries fire resistance and the ride.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: foods whose data names a custom effect play it when eaten. */
class EffectTest {
    @Test
    void spicyChorusAndLightFoodsPlayTheirEffects(@TempDir Path dir) throws Exception {
        StandIn server = DeskTest.withDesk(dir, "give pumpkin_pie 1", "give chorus_fruit 1", "give glow_berries 1");
        server.send("hold 2", "right 2 64 0", "hold 3", "right 2 64 0", "hold 4", "right 2 64 0", "hold 5", "tick 5");

        // Eating starts with the last item added: glow berries give WAX_ON, chorus fruit
        // teleports, and pumpkin pie sets fire and seats the player on an invisible stand.
        assertTrue(server.send("right 2 64 0").contains("[particle] WAX_ON 20"));
        String chorus = server.send("right 2 64 0");
        assertTrue(chorus.contains("[particle] PORTAL 10") && chorus.contains("[sound] ENTITY_ENDERMAN_TELEPORT"), chorus);
        assertFalse(server.send("status").contains("at 0.50 64.00 0.50"), "a short teleport");

        server.send("right 2 64 0");
        String riding = server.send("status");
        assertTrue(riding.contains("fire 10 ") && riding.contains("vehicle ArmorStand invisible"), riding);
        // After 30 ticks the stand is gone and the player is left at y 67.
        String lifted = server.send("tick 30");
        assertTrue(lifted.contains("[Steve sound] ITEM_FIRECHARGE_USE"), lifted);
        String after = server.send("status");
        assertTrue(after.contains("vehicle none") && after.contains(" 67.00 "), after);
        assertEquals(0, DeskTest.count(server.send("entities"), "ArmorStand"));
        server.stop();
    }

    @Test
    void aCustomItemFromARecipeCarriesItsEffects(@TempDir Path dir) throws Exception {
        StandIn server = DeskTest.withDesk(dir, "give sweet_berries 1", "give beetroot 1");
        server.send("hold 2", "right 2 64 0", "hold 3", "right 2 64 0", "hold 1", "right 2 64 0", "tick 5");
        assertTrue(server.send("entities").contains("ItemDisplay SUGAR"));
        // Slot 4 is empty, so this eats the SUGAR made by the crusher.
        server.send("hold 4", "right 2 64 0");
        String status = server.send("status");
        assertTrue(status.contains("FIRE_RESISTANCE 200 0") && status.contains("vehicle ArmorStand"), status);
        server.stop();
    }
}
