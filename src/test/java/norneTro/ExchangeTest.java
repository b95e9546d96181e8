/*
 * Spawns forty villagers and opens each one's trades. Every one must show the usual wheat trade,
 * and only some a three-emerald food trade. One villager reopened forty times must keep its single
 * food trade.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 15: villagers now and then take a plug-in food for emeralds. */
class ExchangeTest {
    static final String TRADE = " -> 3 EMERALD";

    @Test
    void aboutOneVillagerInFiveGetsOneFoodTrade(@TempDir Path dir) throws Exception {
        StandIn server = new StandIn(dir);
        server.send("join Steve", "/nornetro item skull-apple/скелет-яблоко");
        int traded = 0;
        for (int i = 0; i < 40; i++) {
            String out = server.send("villager " + (20 * i) + " 64 40", "move " + (20 * i) + " 64 39", "trade", "close");
            assertTrue(out.contains("[trade] 20 WHEAT \"\" -> 1 EMERALD"), out);
            traded += DeskTest.count(out, TRADE);
        }
        // Loose bounds, so a one-in-five chance passes: the test fails only with no trade, or with
        // 25 or more out of 40.
        assertTrue(traded > 0 && traded < 25, "trades added: " + traded);

        long last = 0;
        // Only the last opening is counted; it must show exactly one food trade.
        for (int i = 0; i < 40; i++) last = DeskTest.count(server.send("trade", "close"), TRADE);
        assertEquals(1, last, "one villager clicked 40 times has its one food trade");
        assertTrue(server.send("inv").contains("[inv] 0: 1 PLAYER_HEAD \"SKULLAPPLE\" keys={nornetro:key=SKULLAPPLE}"));
        server.stop();
    }
}
