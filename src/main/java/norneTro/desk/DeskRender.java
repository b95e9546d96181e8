/*
 * Keeps floating ItemDisplay entities above desk blocks in step with the item arrays in
 * Desk.blockItemsList. A repeating Bukkit task walks each desk entry, finds or creates its
 * DisplayBlock record in a shared static list, and then spawns, updates or removes displays slot
 * by slot. Displays sit on a small ring around the block centre, and each carries a
 * persistent-data tag with the block location so removeAllDisplays can find them by scanning
 * worlds. Other static entry points rebuild, reposition or drop one block's displays and push
 * players off desks. The constructor has to run first, because it stores the plugin that the task
 * and removeAllDisplays use.
 */
package norneTro.desk;

import norneTro.Configs;
import norneTro.NorneTro;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DeskRender {
    private static Plugin plugin;
    private static YamlConfiguration messages;

    /**
     * Each construction overwrites the shared static plugin and schedules a new repeating task
     * into the static task field, so stopTask cancels only the task stored last.
     */
    public DeskRender(Plugin plugin) {
        DeskRender.plugin = plugin;
        // Loads messages from lang/ru.yml in the plugin data folder; update() later replaces them
        // with Configs.getMessages().
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "lang/ru.yml"));
        startTask();
    }

    private static BukkitRunnable task;
    /**
     * Holds one record per desk block, matched by Block.equals in a linear scan. The task and
     * updateBlockRender add records, removeBlockDisplays drops one, and removeAllDisplays clears
     * them all.
     */
    private static final List<DisplayBlock> displayBlocks = new ArrayList<>();
    /**
     * The namespace is a fixed string rather than one derived from the plugin. The stored value is
     * the block location's toString, and only the key's presence is tested when cleaning up.
     */
    private static final NamespacedKey DESK_ITEM_KEY = new NamespacedKey("nornetro", "desk_item");

    private static void startTask(){
        task = new BukkitRunnable() {
            @Override
            public void run() {
                for (Desk.BlockItems blockItem : Desk.blockItemsList) {
                    DisplayBlock db = getDisplayBlock(blockItem.block);
                    if (db == null) {
                        db = new DisplayBlock(blockItem.block);
                        displayBlocks.add(db);
                    }

                    // The array is copied into a list, so the loop runs over every slot, empty
                    // ones included, and items.size() equals the slot count.
                    List<ItemStack> items = new ArrayList<>(Arrays.asList(blockItem.items));

                    for (int i = 0; i < items.size(); i++) {
                        ItemStack item = items.get(i);

                        // For an empty slot, the display at the same index is removed and a null
                        // left in its place, so later slots keep their list positions.
                        if (item == null || item.getType().isAir()) {
                            if (i < db.displays.size()) {
                                ItemDisplay old = db.displays.get(i);
                                if (old != null && !old.isDead()) old.remove();
                                db.displays.set(i, null);
                            }
                            continue;
                        }

                        // A new display is spawned when the list has no live entry at this index;
                        // otherwise the existing one is reused and only its stack, position and
                        // rotation are refreshed.
                        if (i >= db.displays.size() || db.displays.get(i) == null || db.displays.get(i).isDead()) {
                            // totalItems is the full slot count, not the filled count. With 5
                            // slots, two filled items at slots 0 and 3 sit 0° and 216° around the
                            // ring.
                            ItemDisplay display = spawnItemDisplay(blockItem.block, item, i, items.size(), blockItem.type);
                            // set replaces the entry at an index the list already has; add appends
                            // when the list is shorter.
                            if (i < db.displays.size()) db.displays.set(i, display);
                            else db.displays.add(display);
                        } else {
                            ItemDisplay display = db.displays.get(i);
                            display.setItemStack(item);
                            updateItemDisplay(display, blockItem.block, i, items.size(), blockItem.type);
                        }
                    }

                    // Trims displays past the current slot count, for example after craftingItem
                    // swaps in an array of a different length.
                    while (db.displays.size() > items.size()) {
                        ItemDisplay d = db.displays.remove(db.displays.size() - 1);
                        if (d != null && !d.isDead()) d.remove();
                    }
                }
            }
        };
        // The period is read in ticks from the deskDisplayTaskTimer config key, with no initial
        // delay.
        task.runTaskTimer(plugin, 0, NorneTro.config.getInt("deskDisplayTaskTimer"));
    }

    /**
     * Only stops the timer; displays already in the world stay until removeAllDisplays or
     * removeBlockDisplays runs.
     */
    public static void stopTask(){
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public static class DisplayBlock {
        Block block;
        List<ItemDisplay> displays = new ArrayList<>();

        DisplayBlock(Block block) {
            this.block = block;
        }
    }

    /**
     * Returns the first record whose block equals the argument, or null when none exists yet.
     */
    static DisplayBlock getDisplayBlock(Block block) {
        return displayBlocks.stream()
                .filter(db -> db.block.equals(block))
                .findFirst()
                .orElse(null);
    }

    /**
     * center is the middle of the block's top face (block origin + 0.5, 1.0, 0.5). The offset's y
     * of -0.8 then puts each display 0.2 above the block origin.
     */
    private static ItemDisplay spawnItemDisplay(Block block, ItemStack item, int index, int totalItems, int type) {
        Location center = block.getLocation().add(0.5, 1.0, 0.5);
        Vector offset = getOffsetVector(index, totalItems);
        Location loc = center.clone().add(offset);

        ItemDisplay display = block.getWorld().spawn(loc, ItemDisplay.class);
        display.setItemStack(item);
        // Non-persistent displays are not saved with the chunk; the running task spawns them again
        // when its list entry is null or dead.
        display.setPersistent(false);
        display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);
        // A one-tick interpolation eases changes to the transformation set below.
        display.setInterpolationDuration(1);

        PersistentDataContainer pdc = display.getPersistentDataContainer();
        pdc.set(DESK_ITEM_KEY, PersistentDataType.STRING, block.getLocation().toString());

        applyRotation(display, block, index, totalItems, type);

        return display;
    }

    private static void updateItemDisplay(ItemDisplay display, Block block, int index, int totalItems, int type) {
        Location center = block.getLocation().add(0.5, 1.0, 0.5);
        Vector offset = getOffsetVector(index, totalItems);
        display.teleport(center.clone().add(offset));
        applyRotation(display, block, index, totalItems, type);
    }

    /**
     * Computes a yaw from the slot's angle on the ring, then tilts by a fixed 20° pitch. Only the
     * direction of (x, z) matters to atan2, so the 0.35 radius does not change the result.
     * Example: index 0 of 4 gives x = 0.35, z = 0, so yaw = atan2(-0.35, -0) = -90°.
     */
    private static void applyRotation(ItemDisplay display, Block block, int index, int totalItems, int type) {
        double radius = 0.35;
        double angleRad = (2 * Math.PI / totalItems) * index;
        double x = Math.cos(angleRad) * radius;
        double z = Math.sin(angleRad) * radius;
        float yaw = (float) Math.toDegrees(Math.atan2(-x, -z));
        float pitch = 20f;

        org.joml.Quaternionf rotation = new org.joml.Quaternionf()
                .rotateY((float)Math.toRadians(yaw))
                .rotateX((float)Math.toRadians(pitch));

        // Type 1 adds a further 270° turn about X after yaw and pitch.
        if (type == 1){
            rotation.rotateX((float)Math.toRadians(270));
        }

        // Items are drawn at half size, with no translation and an identity right rotation.
        org.joml.Vector3f scale = new org.joml.Vector3f(0.5f, 0.5f, 0.5f);
        org.bukkit.util.Transformation t = new org.bukkit.util.Transformation(
                new org.joml.Vector3f(0f, 0f, 0f),
                rotation,
                scale,
                new org.joml.Quaternionf()
        );
        display.setTransformation(t);
    }

    /**
     * Places slot index on a circle of radius 0.3. Example: index 1 of 4 gives an angle of 90°, so
     * the offset is about (0, -0.8, 0.3). Every caller invokes it inside a loop over at least one
     * slot, so totalItems is never zero here.
     */
    private static Vector getOffsetVector(int index, int totalItems) {
        double radius = 0.3;
        double yHeight = -0.8;
        double angle = (360.0 / totalItems) * index;
        double rad = Math.toRadians(angle);
        return new Vector(
                Math.cos(rad) * radius,
                yHeight,
                Math.sin(rad) * radius
        );
    }

    /**
     * Scans every loaded ItemDisplay in every world for the tag. This also catches displays no
     * record points to; the records are then cleared.
     */
    public static void removeAllDisplays() {
        for (org.bukkit.World world : plugin.getServer().getWorlds()) {
            for (ItemDisplay display : world.getEntitiesByClass(ItemDisplay.class)) {
                PersistentDataContainer pdc = display.getPersistentDataContainer();
                if (pdc.has(DESK_ITEM_KEY, PersistentDataType.STRING)) {
                    display.remove();
                }
            }
        }
        displayBlocks.clear();
    }

    /**
     * Does nothing unless knockBackPlayerDesk is enabled. At most one push happens per call,
     * because the method returns after the first hit.
     */
    public static void knockBackPlayerIfOnBlock(Player player) {
        if (!NorneTro.config.getBoolean("knockBackPlayerDesk")) {return;}

        Location playerLoc = player.getLocation();
        double px = playerLoc.getX();
        double py = playerLoc.getY();
        double pz = playerLoc.getZ();

        for (DisplayBlock db : displayBlocks) {
            if (db == null || db.displays == null) continue;

            Location blockLoc = db.block.getLocation();
            // Desks in another world are skipped: their coordinates say nothing here, and
            // distance() between worlds throws.
            if (!blockLoc.getWorld().equals(playerLoc.getWorld())) continue;
            
            // Hit box: the block's 1×1 column footprint, from the block base up to 1.5 above it,
            // with x and z using half-open bounds.
            if (px >= blockLoc.getX() && px < blockLoc.getX() + 1 &&
                pz >= blockLoc.getZ() && pz < blockLoc.getZ() + 1 &&
                py >= blockLoc.getY() && py <= blockLoc.getY() + 1.5) {
                knockBack(player, blockLoc);
                return;
            }

            // Outside the block column, a player within 0.5 of any live display is pushed away
            // from that display instead.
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

    /**
     * The push points from the source to the player. The vector is normalised first, then y is
     * replaced by 0.2 and the whole vector is scaled by 0.3. Example: a player 1 block east at the
     * same height gives (1,0,0), then (1,0.2,0), then (0.3,0.06,0).
     */
    private static void knockBack(Player player, Location from) {
        Vector direction = player.getLocation().toVector().subtract(from.toVector()).normalize();
        direction.setY(0.2);
        direction.multiply(0.3);
        player.setVelocity(direction);
    }

    /**
     * Full rebuild: every display of the block is removed, then one is spawned per filled slot and
     * appended in slot order. A record is created only once at least one filled slot exists.
     */
    public static void updateBlockRender(Desk.BlockItems bi) {
        DisplayBlock db = displayBlocks.stream()
                .filter(d -> d.block.equals(bi.block))
                .findFirst()
                .orElse(null);
        
        if (db != null) {
            for (ItemDisplay display : db.displays) {
                if (display != null && !display.isDead()) {
                    display.remove();
                }
            }
            db.displays.clear();
        }

        List<ItemStack> items = new ArrayList<>(Arrays.asList(bi.items));
        for (int i = 0; i < items.size(); i++) {
            ItemStack item = items.get(i);
            if (item != null && !item.getType().isAir()) {
                ItemDisplay display = spawnItemDisplay(bi.block, item, i, items.size(), bi.type);
                if (db == null) {
                    db = new DisplayBlock(bi.block);
                    displayBlocks.add(db);
                }
                db.displays.add(display);
            }
        }
    }

    public static void removeBlockDisplays(Block block) {
        DisplayBlock db = getDisplayBlock(block);
        if (db == null) return;
        
        // Iterates over a copy and swallows any Throwable from a removal, so the list is still
        // cleared and the record dropped afterwards.
        for (ItemDisplay d : new ArrayList<>(db.displays)) {
            try {
                if (d != null && d.isValid()) d.remove();
            } catch (Throwable ignored) {}
        }
        db.displays.clear();
        displayBlocks.remove(db);
    }

    /**
     * Only repositions live displays. It uses the display list's size as the ring count, and the
     * type from the first matching Desk entry. Example: 3 entries in the list place displays 120°
     * apart.
     */
    public static void refreshBlock(Block block) {
        for (DisplayBlock db : displayBlocks) {
            if (db.block.equals(block)) {
                for (Desk.BlockItems bi : Desk.blockItemsList) {
                    if (bi.block.equals(block)) {
                        for (int i = 0; i < db.displays.size(); i++) {
                            ItemDisplay d = db.displays.get(i);
                            if (d != null && !d.isDead()) {
                                updateItemDisplay(d, block, i, db.displays.size(), bi.type);
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reloads messages from Configs, replacing the set read from the language file in the
     * constructor.
     */
    public static void update() {
        messages = Configs.getMessages();
    }
}
