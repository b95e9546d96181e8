/*
 * Tests the tray through StandIn sessions that withTray sets up: it writes config.yml, gives the
 * tray and crusher, places the tray and sneak-clicks with the crusher until the wanted dish type
 * is named. Each test then right-clicks 4 64 0 with held items and checks displays, inventory
 * lines, sounds and drops.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: the tray. */
class TrayTest {
    /** A player with a tray placed at 4 64 0 and switched to the given type, the crusher in slot 1, the items from slot 2 on. */
    static StandIn withTray(Path dir, String type, String config, String... gives) throws Exception {
        StandIn.config(dir, config);
        StandIn server = new StandIn(dir);
        server.send("join Steve", "/nornetro item tray/поднос-для-готовки", "/nornetro item crusher/ложка-повара");
        // Given after the tray and crusher, so these items start at slot 2.
        server.send(gives);
        // Clicking the top of 4 63 0 puts the tray, a closed oak trapdoor, at 4 64 0.
        assertTrue(server.send("hold 0", "right 4 63 0").contains("[Steve actionbar] Поднос поставлен"));
        assertTrue(server.send("block 4 64 0").contains("OAK_TRAPDOOR open=false"));
        server.send("hold 1", "sneak on");
        // One sneaking crusher click per pass; the type must be one the cycle reaches, or the loop
        // does not end.
        while (!server.send("right 4 64 0").contains("Тип блюда: " + type)) { }
        server.send("sneak off");
        return server;
    }

    @Test
    void aTrayIsFilledPackedUnpackedAndBroken(@TempDir Path dir) throws Exception {
        StandIn server = withTray(dir, "Сэндвич", "", "give bread 2", "give cooked_beef 1", "give beetroot 3");
        // Six clicks fill six slots with bread, beef, three beetroot and bread, the order the lore
        // lists below.
        server.send("hold 2", "right 4 64 0", "hold 3", "right 4 64 0", "hold 4", "right 4 64 0", "right 4 64 0", "right 4 64 0", "hold 2", "right 4 64 0");
        server.send("tick 5");
        assertEquals(6, DeskTest.count(server.send("entities"), "ItemDisplay"));

        // Crusher clicks alternate here: this one packs the six displays into one head, the next
        // unpacks them, and the one after packs again.
        server.send("hold 1", "right 4 64 0", "tick 5");
        String packed = server.send("entities");
        assertEquals(1, DeskTest.count(packed, "ItemDisplay PLAYER_HEAD"), packed);
        server.send("right 4 64 0", "tick 5");
        assertEquals(6, DeskTest.count(server.send("entities"), "ItemDisplay"));

        // Slot 5 is empty by now, so the sneaking click with it takes the packed head, which lands
        // in the free slot 0.
        server.send("right 4 64 0", "sneak on", "hold 5", "right 4 64 0", "sneak off");
        String inv = server.send("inv");
        assertTrue(inv.matches("(?s).*\\[inv] 0: 1 PLAYER_HEAD \"Упакованный Сэндвич\" lore=\\[―+ \\| Питателен на все 175% \\| Состоит из: "
                + "\\| item.minecraft.bread 1x \\| item.minecraft.cooked_beef 1x \\| item.minecraft.beetroot 3x \\| item.minecraft.bread 1x \\| ―+] "
                + "keys=\\{nornetro:key=SANDWICH, nornetro:keyDray=DRAY:KEY:\\d+}.*"), inv);

        String broken = server.send("break 4 64 0");
        assertTrue(broken.contains("[drop] 1 OAK_TRAPDOOR \"Доска\""), broken);
        // Only the trapdoor drops, since the packed head was already taken.
        assertEquals(1, DeskTest.count(broken, "[drop]"), broken);
        server.stop();
    }

    @Test
    void blockSlotsCakesTypeChangesExplosionsAndPistons(@TempDir Path dir) throws Exception {
        StandIn server = withTray(dir, "Большой торт", "", "give bread 1", "give cake 1", "give stone 1", "give kelp 1");
        // Slot 2 holds bread and slot 4 stone: bread is refused for the block-only slot 1, and
        // stone is refused with the villager sound.
        assertTrue(server.send("hold 2", "right 4 64 0").contains("[Steve actionbar] В слот 1 можно положить только блок"));
        assertTrue(server.send("hold 4", "right 4 64 0").contains("[Steve sound] ENTITY_VILLAGER_NO"));
        // The cake goes in, then a sneaking click with empty slot 6 takes it back into slot 0,
        // from where the next send places it again.
        server.send("hold 3", "right 4 64 0", "hold 6", "sneak on", "right 4 64 0", "sneak off");
        assertTrue(server.send("inv").contains("[inv] 0: 1 CAKE \"\""));
        server.send("hold 0", "right 4 64 0", "hold 5", "right 4 64 0", "hold 2", "right 4 64 0", "tick 5");
        String shown = server.send("entities");
        assertTrue(shown.contains("ItemDisplay PLAYER_HEAD") && shown.contains("ItemDisplay KELP") && shown.contains("ItemDisplay BREAD"), shown);

        server.send("hold 1", "sneak on");
        // Three type changes keep every item; the fourth drops the kelp and bread but not the
        // cake.
        for (String type : new String[] {"Сэндвич", "Двухъярусный торт", "Гриль"}) {
            String changed = server.send("right 4 64 0");
            assertTrue(changed.contains("[Steve actionbar] Тип блюда: " + type) && !changed.contains("[drop]"), changed);
        }
        String changed = server.send("right 4 64 0");
        assertTrue(changed.contains("[drop] 1 KELP") && changed.contains("[drop] 1 BREAD") && !changed.contains("CAKE"), changed);

        // A push east leaves the tray where it is; the explosion then drops the cake and the tray
        // item and clears the block.
        server.send("push 4 64 0 east");
        assertTrue(server.send("block 4 64 0").contains("OAK_TRAPDOOR"));
        String exploded = server.send("explode 4 64 0 1");
        assertTrue(exploded.contains("[drop] 1 CAKE") && exploded.contains("[drop] 1 OAK_TRAPDOOR"), exploded);
        assertTrue(server.send("block 4 64 0").contains("AIR"));
        server.stop();
    }

    @Test
    void aBlockInABlockSlotStaysWhenTheTypeChanges(@TempDir Path dir) throws Exception {
        StandIn server = withTray(dir, "Сэндвич", "", "give kelp 1", "give bread 1");
        // Kelp goes in first, then bread; the type change after them must drop neither.
        server.send("hold 2", "right 4 64 0", "hold 3", "right 4 64 0", "hold 1", "sneak on");
        String changed = server.send("right 4 64 0");
        assertTrue(changed.contains("[Steve actionbar] Тип блюда: Двухъярусный торт") && !changed.contains("[drop]"), changed);
        server.stop();
    }

    @Test
    void extraneousItemsAndIncompleteDishesFollowTheOptions(@TempDir Path dir) throws Exception {
        // Extra blocks are allowed on the tray but not in the dish, so the stone goes in yet stops
        // the packing.
        StandIn server = withTray(dir, "Сэндвич", "drayAllowTheAdditionOfExtraneousBlocks: true\ndishAllowTheAdditionOfExtraneousBlocks: false\n",
                "give bread 6", "give stone 1");
        server.send("hold 2", "right 4 64 0", "right 4 64 0", "right 4 64 0", "right 4 64 0", "right 4 64 0", "hold 1", "right 4 64 0", "tick 5");
        assertEquals(5, DeskTest.count(server.send("entities"), "ItemDisplay"), "an empty slot keeps it from packing");
        assertTrue(server.send("hold 3", "right 4 64 0").contains("[Steve sound] ENTITY_ITEM_PICKUP"));
        server.send("hold 1", "right 4 64 0", "tick 5");
        assertEquals(6, DeskTest.count(server.send("entities"), "ItemDisplay"), "the stone keeps it from packing");
        // Slot 5 is empty, so the sneaking click takes the stone back; the sixth bread fills the
        // last slot and the crusher then packs everything into one display.
        server.send("hold 5", "sneak on", "right 4 64 0", "sneak off", "hold 2", "right 4 64 0", "hold 1", "right 4 64 0", "tick 5");
        assertEquals(1, DeskTest.count(server.send("entities"), "ItemDisplay"));
        server.stop();
    }
}
