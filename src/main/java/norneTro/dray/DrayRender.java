/*
 * Keeps floating item models above dray and dish blocks matched to the items each block holds. A
 * repeating task, started by the constructor, walks both registries every period and spawns,
 * updates or removes ItemDisplay entities slot by slot, tracking them per block in displayBlocks.
 * updateBlockRender does the same at once for one dray after its type or contents change, and
 * refreshBlock reapplies the type transforms. removeBlockDisplays and removeAllDisplays tear the
 * displays down. knockBackPlayerIfOnBlock pushes a player away from a dray block or from any
 * nearby display.
 */
package norneTro.dray;

import norneTro.Configs;
import norneTro.NorneTro;
import norneTro.dish.Dish;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Vector3f;

public class DrayRender {
    private static Plugin plugin;
    private static YamlConfiguration messages;
    /**
     * Holds the repeating sync task so that stopTask can cancel it.
     */
    private static BukkitRunnable task;

    /**
     * Holds one entry per block that has displays, found by a linear search on Block equality.
     * Each entry's display index follows the item slot index.
     */
    private static final List<DisplayBlock> displayBlocks = new ArrayList<>();

    public DrayRender(Plugin plugin) {
        DrayRender.plugin = plugin;
        messages = YamlConfiguration.loadConfiguration(
                new File(plugin.getDataFolder(), "lang/ru.yml")
        );
        startTask();
    }

    /**
     * Removes every live display entity and forgets all blocks. The next task run spawns displays
     * again for the registered blocks.
     */
    public static void removeAllDisplays() {
        for (DisplayBlock db : displayBlocks)
            for (ItemDisplay display : db.displays) {
                if (display != null && !display.isDead()) {
                    display.remove();
                }
            }
        displayBlocks.clear();
    }


    private static void startTask() {
        task = new BukkitRunnable() {
            @Override
            public void run() {
                // Builds a new list of the drays and then the dishes, and iterates that list
                // instead of either registry.
                List<Dray.BlockItems> result = new ArrayList<>(Dray.blockItemsList);
                result.addAll(Dish.blockItemsList);

                for (Dray.BlockItems blockItem : result) {

                    DisplayBlock db = getDisplayBlock(blockItem.block);
                    if (db == null) {
                        db = new DisplayBlock(blockItem.block);
                        displayBlocks.add(db);
                    }

                    // Slot i of the block's items is paired with display i. A null or air item
                    // removes that slot's display and leaves null at its index, so later displays
                    // keep their positions.
                    List<ItemStack> items = new ArrayList<>(Arrays.asList(blockItem.items));
                    for (int i = 0; i < items.size(); i++) {
                        ItemStack item = items.get(i);

                        if (item != null && !item.getType().isAir()) {

                            // A live display is reused and only its item is swapped. refreshBlock
                            // then reapplies the type transforms, which affects drays only.
                            if (i < db.displays.size() && db.displays.get(i) != null && !db.displays.get(i).isDead()) {
                                ItemDisplay display = db.displays.get(i);
                                display.setItemStack(item);
                                refreshBlock(db.block);
                            } else {
                                // Slots past the end of itemTransforms (a row loaded with more
                                // items than its type has slots) take its last transform.
                                ItemDisplay display = spawnItemDisplay(blockItem.block, item, i, items.size(), transformAt(blockItem.itemTransforms, i));
                                // A missing or dead display is replaced in place when its index
                                // exists; otherwise the new one is appended to the end.
                                if (i < db.displays.size()) {
                                    db.displays.set(i, display);
                                } else {
                                    db.displays.add(display);
                                }
                            }
                        } else {

                            if (i < db.displays.size()) {
                                ItemDisplay old = db.displays.get(i);
                                if (old != null && !old.isDead()) old.remove();
                                db.displays.set(i, null);
                            }
                        }
                    }

                    // Drops displays past the item count. For example, 5 displays and 3 items
                    // removes index 4 and then index 3.
                    while (db.displays.size() > items.size()) {
                        ItemDisplay d = db.displays.remove(db.displays.size() - 1);
                        if (d != null && !d.isDead()) d.remove();
                    }
                }
            }
        };
        // Runs at once and then every drayDisplayTaskTimer ticks, read from the plugin config.
        task.runTaskTimer(plugin, 0L, NorneTro.config.getInt("drayDisplayTaskTimer"));
    }

    public static void stopTask() {
        // Clearing the handle makes a second call do nothing.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public static DisplayBlock getDisplayBlock(Block block) {
        for (DisplayBlock db : displayBlocks)
            if (db.block.equals(block)) return db;
        return null;
    }

    /**
     * Copies the translation, both rotations and the scale from the base transform. It applies
     * them with zero interpolation, so the model jumps straight to its new pose.
     */
    private static void updateItemDisplay(ItemDisplay display, Block block, int index, int totalItems, Transformation baseTransform) {
        if (display == null || display.isDead()) return;

        Vector3f translation = baseTransform.getTranslation();

        display.setInterpolationDuration(0);

        Transformation transformation = new Transformation(
                translation,
                baseTransform.getLeftRotation(),
                baseTransform.getScale(),
                baseTransform.getRightRotation()
        );

        display.setTransformation(transformation);
    }

    /** The transform for slot i; slots past the end of the list take its last one. */
    private static Transformation transformAt(Transformation[] transforms, int i) {
        // Example: with three transforms and i = 5, this returns transforms[2]. An empty array
        // throws, because the index becomes -1.
        return transforms[Math.min(i, transforms.length - 1)];
    }

    /**
     * Holds the display entities of one block, ordered by item slot; entries are null for empty
     * slots.
     */
    public static class DisplayBlock {
        Block block;
        public List<ItemDisplay> displays = new ArrayList<>();

        DisplayBlock(Block block) {
            this.block = block;
        }
    }


    /**
     * Resizes the block's items and transforms to its type's maxItems, then syncs the displays at
     * once instead of waiting for the task.
     */
    public static void updateBlockRender(Dray.BlockItems bi) {
        if (bi == null || bi.block == null) return;

        DisplayBlock db = getDisplayBlock(bi.block);
        if (db == null) {
            db = new DisplayBlock(bi.block);
            displayBlocks.add(db);
        }

        int max = bi.drayType.maxItems;

        // A slot keeps its item only if it is below both the old length and max; every other slot
        // starts empty. For example, 4 items and max 2 keeps items 0 and 1 and drops items 2 and 3
        // from bi.items.
        ItemStack[] newItems = new ItemStack[max];
        Transformation[] newTransforms = new Transformation[max];
        for (int i = 0; i < max; i++) {
            if (i < bi.items.length) {
                newItems[i] = bi.items[i];
                // A slot keeps its own stored transform when one exists; otherwise it takes the
                // type's transform for that index.
                newTransforms[i] = (i < bi.itemTransforms.length && bi.itemTransforms[i] != null)
                        ? bi.itemTransforms[i]
                        : transformAt(bi.drayType.transforms, i);
            } else {
                newItems[i] = null;
                newTransforms[i] = transformAt(bi.drayType.transforms, i);
            }
        }
        bi.items = newItems;
        bi.itemTransforms = newTransforms;

        for (int i = 0; i < max; i++) {
            ItemStack item = bi.items[i];
            Transformation transform = bi.itemTransforms[i];

            // At an existing index, a live display is updated and a dead or null one is respawned.
            // For an empty slot, the display is removed and the index is set to null.
            if (i < db.displays.size()) {
                ItemDisplay display = db.displays.get(i);
                if (item != null && !item.getType().isAir()) {
                    if (display != null && !display.isDead()) {
                        display.setItemStack(item);
                        updateItemDisplay(display, bi.block, i, max, transform);
                    } else {
                        ItemDisplay newDisplay = spawnItemDisplay(bi.block, item, i, max, transform);
                        db.displays.set(i, newDisplay);
                    }
                } else {
                    if (display != null && !display.isDead()) {
                        display.remove();
                    }
                    db.displays.set(i, null);
                }
            } else {
                // Past the end of the list, only a real item appends a display; an empty slot
                // appends nothing.
                if (item != null && !item.getType().isAir()) {
                    ItemDisplay newDisplay = spawnItemDisplay(bi.block, item, i, max, transform);
                    db.displays.add(newDisplay);
                }
            }
        }

        // Trims displays beyond the type's slot count, removing them from the last index down.
        while (db.displays.size() > max) {
            ItemDisplay old = db.displays.remove(db.displays.size() - 1);
            if (old != null && !old.isDead()) old.remove();
        }
    }

    public static void removeBlockDisplays(Block block) {
        DisplayBlock db = getDisplayBlock(block);
        if (db == null) return;

        // Iterates over a copy and ignores any error from remove, so one failing entity can't stop
        // the rest. The block's entry is then cleared and dropped from displayBlocks.
        for (ItemDisplay d : new ArrayList<>(db.displays)) {
            try {
                if (d != null && d.isValid()) {
                    d.remove();
                }
            } catch (Throwable ignored) {
            }
        }

        db.displays.clear();
        displayBlocks.remove(db);
    }

    /**
     * Reapplies the type's transforms by display index; displays past the type's transforms take
     * its last one. Only dray blocks are matched, not dishes.
     */
    public static void refreshBlock(Block block) {
        // Each live display i gets the type's transform for index i, and any per-slot transform
        // stored in bi.itemTransforms is ignored.
        for (DisplayBlock db : displayBlocks)
            if (db.block.equals(block))
                for (Dray.BlockItems bi : Dray.blockItemsList)
                    if (bi.block.equals(block)) {
                        for (int i = 0; i < db.displays.size(); i++) {
                            ItemDisplay d = db.displays.get(i);
                            if (d != null && !d.isDead()) {
                                updateItemDisplay(d, block, i, db.displays.size(), transformAt(bi.drayType.transforms, i));
                            }
                        }
                        return;
                    }
    }

    private static ItemDisplay spawnItemDisplay(Block block, ItemStack item, int index, int totalItems, Transformation baseTransform) {
        // Returns null for empty slots, and callers store that null in the slot list.
        if (item == null || item.getType().isAir()) return null;

        // Spawns at the centre of the block's top face; the transform's translation then offsets
        // the model from there.
        Location center = block.getLocation().add(0.5, 1.0, 0.5);

        Vector3f translation = baseTransform.getTranslation();

        Transformation transformation = new Transformation(
                translation,
                baseTransform.getLeftRotation(),
                baseTransform.getScale(),
                baseTransform.getRightRotation()
        );

        ItemDisplay display = block.getWorld().spawn(center, ItemDisplay.class);
        display.setItemStack(item);
        display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);
        // Non-persistent displays are not saved with the chunk. When one goes missing, the sync
        // task spawns a new one.
        display.setPersistent(false);

        display.setTransformation(transformation);
        display.setInterpolationDuration(0);

        return display;
    }

    public static void knockBackPlayerIfOnBlock(Player player) {
        // The whole check is skipped unless knockBackPlayerDray is enabled in config.
        if (!NorneTro.config.getBoolean("knockBackPlayerDray")) return;

        Location playerLoc = player.getLocation();
        double px = playerLoc.getX();
        double py = playerLoc.getY();
        double pz = playerLoc.getZ();

        for (DisplayBlock db : displayBlocks) {
            if (db == null || db.displays == null) continue;

            Location blockLoc = db.block.getLocation();
            // Blocks in another world are skipped: their coordinates say nothing here, and
            // distance() between worlds throws.
            if (!blockLoc.getWorld().equals(playerLoc.getWorld())) continue;
            // The box is the block's own column, from its bottom face up to 1.5 blocks above it.
            // The push comes from the block's minimum corner, not its centre.
            if (px >= blockLoc.getX() && px < blockLoc.getX() + 1 &&
                    pz >= blockLoc.getZ() && pz < blockLoc.getZ() + 1 &&
                    py >= blockLoc.getY() && py <= blockLoc.getY() + 1.5) {

                knockBack(player, blockLoc);
                return;
            }

            // Otherwise, any live display within 0.5 blocks of the player's position triggers a
            // push away from that display. Only the first hit is handled.
            for (ItemDisplay display : db.displays) {
                if (display == null || display.isDead()) continue;
                Location dLoc = display.getLocation();
                double distance = dLoc.distance(playerLoc);
                if (distance < 0.5) {
                    knockBack(player, dLoc);
                    return;
                }
            }
        }
    }

    private static void knockBack(Player player, Location from) {
        // Direction runs from the source to the player; Y is then forced to 0.2 and the vector is
        // scaled by 0.3. For a player due east: (1,0,0) becomes (1,0.2,0), then (0.3,0.06,0).
        Vector direction = player.getLocation().toVector().subtract(from.toVector()).normalize();
        direction.setY(0.2);
        direction.multiply(0.3);
        player.setVelocity(direction);
    }

    public static void update() {
        // Reloads the messages from Configs, replacing the file read in the constructor.
        messages = Configs.getMessages();
    }
}
