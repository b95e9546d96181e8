/*
 * Runs the nornetro command through StandIn, whose send returns the printed text with inputs
 * echoed as lines starting with "> ". It checks that item gives each item only to a player, and
 * that language switches between ru and en and is kept in config.yml. It also checks that update
 * rereads messages and dish-type names, and that tab completion lists subcommands, items and
 * languages.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5 to 8: the command and its tab completion. */
class CommandTest {
    /**
     * The items are given in this order, so the first lands in inventory slot 0, the second in
     * slot 1, and so on.
     */
    static final String[] ITEMS = {"desk/поднос", "tray/поднос-для-готовки", "crusher/ложка-повара", "dish-1/блюдо-1",
            "dish-2/блюдо-2", "dish-3/блюдо-3", "dish-4/блюдо-4", "skull-apple/скелет-яблоко"};

    @Test
    void itemGivesEachItemToAPlayerOnly(@TempDir Path dir) throws Exception {
        StandIn server = new StandIn(dir);
        server.send("join Steve");
        for (String item : ITEMS) {
            assertTrue(server.send("/nornetro item " + item).contains("[Steve] Выдан предмет: "), item);
        }
        String inv = server.send("inv");
        assertTrue(inv.contains("[inv] 0: 1 HEAVY_WEIGHTED_PRESSURE_PLATE \"Доска\" lore=[Прочная рабочая поверхность] keys={nornetro:type=desk}"), inv);
        assertTrue(inv.contains("[inv] 1: 1 OAK_TRAPDOOR \"Доска\" lore=[Прочная рабочая поверхность] keys={nornetro:type=Dray}"), inv);
        assertTrue(inv.contains("[inv] 2: 1 IRON_SHOVEL \"Ложка повара\" keys={nornetro:type=crusher}"), inv);
        // A regex is used because keyDray ends in a generated number; ―+ matches a rule line of
        // any length, and \| matches the joins between lore lines.
        assertTrue(inv.matches("(?s).*\\[inv] 3: 1 PLAYER_HEAD \"Упакоованный BIGCAKE\" lore=\\[―+ \\| Питателен на все 333% \\| Состоит из: \\| CAKE 3x \\| item.minecraft.cookie 17x \\| ―+] keys=\\{nornetro:key=CAKE, nornetro:keyDray=DRAY:KEY:\\d+}.*"), inv);
        assertTrue(inv.contains("[inv] 6: 1 PLAYER_HEAD \"Упакоованный CAKE2STEP\" lore="), inv);
        assertTrue(inv.contains("[inv] 7: 1 PLAYER_HEAD \"SKULLAPPLE\" keys={nornetro:key=SKULLAPPLE}"), inv);
        // With no item name or an unknown one, nothing is printed beyond the echoed commands that
        // replaceAll strips.
        assertEquals("", server.send("/nornetro item", "/nornetro item nothing").replaceAll("> .*\n", ""));
        assertTrue(server.send("console /nornetro item desk/поднос").contains("[console] Эта команда доступна только игроку"));
        server.stop();
    }

    @Test
    void languageSwitchesTheMessagesAndIsKept(@TempDir Path dir) throws Exception {
        StandIn server = new StandIn(dir);
        server.send("join Steve");
        assertTrue(server.send("/nornetro language").contains("[Steve] Укажите язык: ru или en"));
        // An unsupported code gets the same prompt as a missing one.
        assertTrue(server.send("/nornetro language de").contains("[Steve] Укажите язык: ru или en"));
        server.send("/nornetro language en");
        assertTrue(server.send("/nornetro item desk/поднос").contains("[Steve] Item given: Поднос"));
        server.stop();
        assertEquals("en", FilesTest.yaml(dir.resolve("plugins/NorneTro/config.yml")).getString("language"));

        // A fresh StandIn on the same folder shows that English survives a restart.
        server = new StandIn(dir);
        assertTrue(server.send("join Steve", "/nornetro update").contains("[Steve] Configuration reloaded"));
        server.send("/nornetro language ru");
        assertTrue(server.send("/nornetro update").contains("[Steve] Конфигурация перезагружена"));
        server.stop();
    }

    @Test
    void updateReloadsMessagesAndDishTypeNames(@TempDir Path dir) throws Exception {
        Path folder = dir.resolve("plugins/NorneTro");
        StandIn server = new StandIn(dir);
        // This places the tray at 2 64 0 by clicking the top of 2 63 0, then holds the crusher
        // while sneaking, so each right-click on the tray switches its dish type.
        server.send("join Steve", "/nornetro item tray/поднос-для-готовки", "/nornetro item crusher/ложка-повара", "hold 0", "right 2 63 0", "hold 1", "sneak on");
        // The files change on disk without a reload, so the next click still shows the old label
        // and name.
        Files.writeString(folder.resolve("lang/ru.yml"), Files.readString(folder.resolve("lang/ru.yml")).replace("Тип блюда:", "Теперь блюдо:"));
        Files.writeString(folder.resolve("config.yml"), Files.readString(folder.resolve("config.yml")).replace("Большой торт", "Огромный торт"));
        assertTrue(server.send("right 2 64 0").contains("[Steve actionbar] Тип блюда: Большой торт"));
        assertTrue(server.send("/nornetro update").contains("[Steve] Конфигурация перезагружена"));
        // Five presses after the first one come back to the same dish type, now under its new
        // name.
        for (int i = 0; i < 4; i++) server.send("right 2 64 0");
        assertTrue(server.send("right 2 64 0").contains("[Steve actionbar] Теперь блюдо: Огромный торт"));
        server.stop();
    }

    @Test
    void tabCompletesSubcommandsItemsAndLanguages(@TempDir Path dir) throws Exception {
        String out = StandIn.run(dir, "join Steve", "tab /nornetro ", "tab /nornetro la", "tab /nornetro item ", "tab /nornetro language ", "tab /nornetro update x");
        assertTrue(out.contains("> tab /nornetro \n[tab] item, language, update\n"), out);
        assertTrue(out.contains("> tab /nornetro la\n[tab] language\n"), out);
        // Items complete in alphabetical order, not in the order of ITEMS.
        assertTrue(out.contains("[tab] crusher/ложка-повара, desk/поднос, dish-1/блюдо-1, dish-2/блюдо-2, dish-3/блюдо-3, dish-4/блюдо-4, skull-apple/скелет-яблоко, tray/поднос-для-готовки\n"), out);
        assertTrue(out.contains("> tab /nornetro language \n[tab] en, ru\n"), out);
        // update takes no argument, so an extra word completes to nothing.
        assertTrue(out.contains("> tab /nornetro update x\n[tab] \n"), out);
    }
}
