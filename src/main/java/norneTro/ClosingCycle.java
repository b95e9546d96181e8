/*
 * Runs two repeating server tasks, both started by the constructor, which also keeps the plugin in
 * a static field. Every 200 ticks the first removes desks, Drays, dishes and ovens whose blocks no
 * longer fit where they stand. Every 400 ticks the second writes desk, Dray and dish state and the
 * packed item map to storage.
 */
package norneTro;

import norneTro.desk.Desk;
import norneTro.dish.Dish;
import norneTro.dray.Dray;
import norneTro.itemManager.ItemManager;
import norneTro.oven.Oven;
import norneTro.serializer.DeskSerializer;
import norneTro.serializer.DishSerializer;
import norneTro.serializer.DraySerializer;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ClosingCycle {
    static Plugin plugin;

    public ClosingCycle(Plugin pl) {
        plugin = pl;
        // The first run of each task waits one full period, so cleanup first happens after 200
        // ticks and saving after 400.
        new BukkitRunnable() {
            public void run() {
                cleanUp(); // вызываем каждые 10 секунд (200 тиков)
        }}.runTaskTimer(plugin, 200L, 200L);

        new BukkitRunnable() {
            public void run() {
                save();
            }}.runTaskTimer(plugin, 400L, 400L);
    }
    /**
     * True when any of the four station checks accepts the block; it is used both to spot a
     * station stacked on another and to decide when a dish must go.
     */
    private static Boolean isCookingBlock(Block block) {
        if (Desk.isDesk(block)) return true;
        if (Dish.isDish(block)) return true;
        if (Dray.isDray(block)) return true;
        if (Oven.isOven(block)) return true;
        return false;
    }
    private static void cleanUp() {
        // Iterates a snapshot of the list, so changes to the list while the loop runs do not
        // disturb it.
        for (Desk.BlockItems bi : new ArrayList<>(Desk.blockItemsList)) {
            // A desk is kept only if its block is still a heavy pressure plate standing on a solid
            // block that is not a station; a changed block, air below, or a station below (say a
            // desk on a Dray) all lead to destroyDesk2.
            if (bi.block.getType() == Material.HEAVY_WEIGHTED_PRESSURE_PLATE) {
                Block block = bi.block.getLocation().add(0,-1,0).getBlock();
                if (!isCookingBlock(block) && !block.getType().isAir()) continue;
            }
            Desk.destroyDesk2(bi.block);
        }
        for (Dray.BlockItems bi : new ArrayList<>(Dray.blockItemsList)) {
            // Same rule for Dray entries, with the oak trapdoor as the expected block.
            if (bi.block.getType() == Material.OAK_TRAPDOOR) {
                Block block = bi.block.getLocation().add(0,-1,0).getBlock();
                if (!isCookingBlock(block) && !block.getType().isAir()) continue;
            }
            Dray.destroyDray2(bi.block);
        }
        // Dishes are removed whenever they rest on air or on a desk, tray or dish, whatever the
        // dish block itself has become; a lit oven under a dish does not count, it cooks there.
        for (Dray.BlockItems bi : new ArrayList<>(Dish.blockItemsList)) {
            Block block = bi.block.getLocation().add(0,-1,0).getBlock();
            if (block.getType().isAir() || (isCookingBlock(block) && !Oven.isOven(block))) {
                Dish.destroyDish(bi.block, null);
            }
        }
        // An oven entry is destroyed as soon as its block is no longer a smoker.
        for (Oven.DataOven oven : new ArrayList<>(Oven.ovens)) if (oven.block.getType() != Material.SMOKER) {
            Oven.destroyOvenDish(oven.block);
        }
    }
    /**
     * Runs the three serializers first and then saves the packed item map.
     */
    private static void save() {
        DeskSerializer.serialize();
        DraySerializer.serialize();
        DishSerializer.serialize();
        ItemManager.savePackedMap();
    }
}
