/*
 * Keeps one player looking at placed blocks for 120 ticks at a time and checks the actionbar hint
 * printed for the held item, then that looking away ends the hints.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16: a player who keeps looking at a desk or tray gets a repeating hint for what the hand holds. */
class SupportGuidanceTest {
    @Test
    void hintsFollowTheBlockAndTheHand(@TempDir Path dir) throws Exception {
        StandIn server = new StandIn(dir);
        // The only desk is placed first, so holding slot 0 again while looking at the desk means
        // an empty hand.
        server.send("join Steve", "/nornetro item desk/поднос", "/nornetro item tray/поднос-для-готовки", "/nornetro item crusher/ложка-повара",
                "give bread 1", "hold 0", "right 2 63 0", "hold 1", "right 0 63 2", "hold 0", "look 2 64 0");
        String desk = server.send("tick 120");
        assertTrue(desk.contains("[Steve actionbar] Пустой рукой съешьте верхний предмет, с шифтом заберите его"), desk);
        assertTrue(DeskTest.count(desk, "actionbar") > 1, "it repeats");

        String crusher = server.send("hold 2", "tick 120");
        assertTrue(crusher.contains("[Steve actionbar] Ложкой повара приготовьте рецепт из предметов на доске"), crusher);
        // After switching to the crusher, the empty-hand hint must be gone from the next 120
        // ticks.
        assertFalse(crusher.contains("Пустой рукой"), crusher);

        String tray = server.send("hold 3", "look 0 64 2", "tick 120");
        assertTrue(tray.contains("[Steve actionbar] Нажмите ПКМ, чтобы положить предмет на поднос"), tray);

        // 0 63 -3 is away from both the desk at 2 64 0 and the tray at 0 64 2.
        assertEquals(0, DeskTest.count(server.send("look 0 63 -3", "tick 120"), "actionbar"), "looking away stops it");
        server.stop();
    }
}
