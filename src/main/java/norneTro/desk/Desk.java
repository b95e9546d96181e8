/*
 * Keeps an in-memory registry of desk blocks, each paired with a five-slot item array, and carries
 * out the player actions on them: placing, adding and taking items, eating, crafting and breaking.
 * Each action finds the block's BlockItems entry by scanning blockItemsList in order, then changes
 * its items array in place, and several then ask DeskRender to redraw or remove the block's
 * displays. Crafting checks the slots against ItemManager.DeskRecipes by material and by a string
 * stored under the persistent-data key "key". The constructor sets the static plugin that
 * craftingItem needs to build that key, loads the messages and creates a DeskSerializer.
 */
package norneTro.desk;

import norneTro.Configs;
import norneTro.NorneTro;
import norneTro.itemManager.ItemManager;
import norneTro.serializer.DeskSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;

public class Desk implements Listener {
    /**
     * Static and shared by all methods here; every new Desk overwrites it with the plugin passed
     * in.
     */
    public static Plugin plugin;

    public Desk(Plugin pl) {
        plugin = pl;
        Configs.sendLoggerMessage("init", Map.of("component", "Desks"));
        messages = Configs.getMessages();
        new DeskSerializer();
    }

    /**
     * Loaded by the constructor and loaded again by update().
     */
    static YamlConfiguration messages;

    /**
     * Each entry is a flat list of eleven stacks: the marker at index 0, five ingredient clones at
     * 1 to 5 and five result clones at 6 to 10.
     */
    static List<List<ItemStack>> recipes = new ArrayList<>(); //слоты под рецепт и предметы в блоке

    /**
     * Holds one entry per desk, since newDesk adds nothing for a block that is already present;
     * every lookup is a linear scan in insertion order.
     */
    public static List<BlockItems> blockItemsList = new ArrayList<>();//блок и предметы в нем

    /**
     * Matches with Block.equals, while isDesk compares locations and destroyDesk compares
     * serialized strings.
     */
    public static boolean isDeskBlock(Block block) {
        for (BlockItems b : blockItemsList) {
            if (b.block.equals(block)) return true;
        }
        return false;
    }

    /**
     * Returns silently unless both arrays are non-null with exactly five elements; the marker is
     * stored as given, the other stacks as clones, and a null element inside either array makes
     * clone throw.
     */
    public static void addRecipe(ItemStack typeMarker, ItemStack[] ingredients, ItemStack[] results) {
        if(ingredients == null || results == null || ingredients.length != 5 || results.length != 5){return;}

        List<ItemStack> recipe = new ArrayList<>();
        recipe.add(typeMarker); // Маркер типа рецепта

        for (ItemStack ingredient : ingredients) {
            recipe.add(ingredient.clone()); // Клонируем ингредиенты
        }

        for (ItemStack result : results) {
            recipe.add(result.clone()); // Клонируем результаты
        }

        recipes.add(recipe);
    }

    /**
     * Sends only the deskPlaced message when the block is already registered; otherwise it
     * consumes one item, registers an entry with five empty slots and type 0, and draws it.
     */
    public static void newDesk(Block block, Player player, ItemStack item) {
        BlockItems bi = null;
        for (BlockItems b : blockItemsList) {
            if (b.block.equals(block)) {
                bi = b;
                Configs.sendMiniActionMessage(player, "deskPlaced", null);
                break;
            }
        }
        if (bi == null) {
            // One item is taken from the passed stack whatever the game mode, unlike addItem,
            // which spares creative players.
            item.setAmount(item.getAmount() - 1);
            // Slots start as AIR stacks rather than null; the other methods treat both as empty,
            // and BlockItems rejects any length other than five.
            ItemStack[] items = new ItemStack[5];
            for (int i = 0; i < 5; i++) {
                items[i] = new ItemStack(Material.AIR);
            }
            bi = new BlockItems(block, items, 0);
            blockItemsList.add(bi);
            Configs.sendMiniActionMessage(player, "deskPlacedSuccess", null);
            DeskRender.updateBlockRender(bi);
        }
    }

    /**
     * Eats at most one slot per call, searching from the highest index down and stopping at the
     * first item with food data; items without data are passed over, and a block with nothing
     * edible leaves the player unchanged.
     */
    public static void eatItem(Block block, Player player) {
        for (BlockItems bi : blockItemsList) {
            if (!bi.block.equals(block)) continue;
            for (int i = bi.items.length - 1; i >= 0; i--) {
                ItemStack item = bi.items[i];
                if (item == null || item.getType().isAir()) continue;
                ItemManager.ItemData itemdata = null;
                // Player heads take their values from getHeadData instead, wrapped into an
                // ItemData with zero damage and no extra player effect.
                if (item.getType() != Material.PLAYER_HEAD) itemdata = ItemManager.getItem(item);
                else {
                    ItemManager.HeadData headData = ItemManager.getHeadData(item);
                    if (headData != null) {
                        itemdata = new ItemManager.ItemData(item.getType(), headData.nutrition, headData.saturation, headData.effect, 0, null);
                    }
                }

                if (itemdata != null) {
                    // Hunger and saturation are both capped at 20, so food 17 plus nutrition 6
                    // gives 20, not 23.
                    player.setFoodLevel(Math.min(20, player.getFoodLevel() + itemdata.nutrition));
                    player.setSaturation(Math.min(20, player.getSaturation() + itemdata.saturation));
                    for (ItemManager.EffectTimePower eff : itemdata.effect) {
                        player.addPotionEffect(new PotionEffect(eff.effect, eff.time, eff.power));
                    }
                    // The eaten stack itself is passed as particle data, so the burst shows that
                    // item's texture at the block's centre.
                    player.getWorld().spawnParticle(Particle.ITEM, bi.block.getLocation().add(0.5, 0.5, 0.5), 10, 0.3, 0.3, 0.3, 0.1, item);
                    player.damage(itemdata.damage);
                    if(itemdata.effectPlayer!=null){itemdata.effectPlayer.accept(player);}
                    player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1, 1);
                    // Any configured value starting with "NO" turns the particle off; anything
                    // else is upper-cased and looked up with Particle.valueOf, which throws for a
                    // name that is not a constant.
                    if (!(NorneTro.config.getString("particleOnEat").startsWith("NO")))
                        player.getWorld().spawnParticle(Particle.valueOf(NorneTro.config.getString("particleOnEat").toUpperCase()), player.getLocation().add(0, 2, 0), 3);
                    // The whole slot becomes air even when its stack holds more than one, which
                    // can happen with crafting outputs cloned at their recipe amount.
                    bi.items[i] = new ItemStack(Material.AIR);
                    return;
                }
            }
        }
    }

    /**
     * Places a single copy of the item into the lowest empty slot; with all slots full it reports
     * the slot count, five, and when the block is no desk nothing happens.
     */
    public static void addItem(Block block, Player player, ItemStack item) {
        // Unless the config allows foreign items, only items known to ItemManager.getItem are
        // accepted.
        if (!NorneTro.config.getBoolean("deskAllowTheAdditionOfExtraneousBlocks") && ItemManager.getItem(item) == null) {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
            return;
        }
        for (BlockItems bi : blockItemsList) {
            if (bi.block.equals(block)) {
                for (int i = 0; i < bi.items.length; i++) {
                    if (bi.items[i] == null || bi.items[i].getType().isAir()) {
                        bi.items[i] = item.clone();
                        bi.items[i].setAmount(1);
                        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1.2f);
                        ItemStack hand = player.getInventory().getItemInMainHand();
                        // Creative players and empty hands keep their stack; otherwise one is
                        // taken from the main hand.
                        if (hand == null || hand.getType().isAir() || player.getGameMode() == GameMode.CREATIVE) {
                            return;
                        } else {
                            hand.setAmount(hand.getAmount() - 1);
                            if (hand.getAmount() <= 0) {
                                // A hand reduced to zero is cleared with null instead of keeping a
                                // zero-amount stack.
                                player.getInventory().setItemInMainHand(null);
                            } else player.getInventory().setItemInMainHand(hand);
                            return;
                        }
                    }
                }
                Configs.sendMiniActionMessage(player, "deskAllSlotsOccupied", Map.of("value", bi.items.length));
                return;
            }
        }
    }

    /**
     * Matches by the DeskSerializer string of both blocks, then clears the block, drops every
     * non-empty slot, removes the displays and the entry, and drops one desk item; it matches at
     * most one entry.
     */
    public static void destroyDesk2(Block block) {
        for (Iterator<BlockItems> iterator = blockItemsList.iterator(); iterator.hasNext(); ) {
            BlockItems bi = iterator.next();
            if (DeskSerializer.blockToString(block).equals(DeskSerializer.blockToString(bi.block))) {
                bi.block.setType(Material.AIR);
                for (ItemStack item : bi.items) {
                    if (item != null && !item.getType().isAir())
                        block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0, 0.5), item);
                }
                DeskRender.removeBlockDisplays(block);
                // Removing through the iterator keeps the loop from throwing
                // ConcurrentModificationException, which removing from the list directly would
                // cause.
                iterator.remove();
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0, 0.5), DeskListener.desk);
                block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1, 1);
                return;
            }
        }
    }

    /**
     * Does the same as destroyDesk2 but reports through its result whether any registered desk was
     * at that block.
     */
    public static Boolean destroyDesk(Block block, Player player) {
        for (Iterator<BlockItems> iterator = blockItemsList.iterator(); iterator.hasNext(); ) {

            BlockItems bi = iterator.next();
            if (DeskSerializer.blockToString(block).equals(DeskSerializer.blockToString(bi.block))) {
                bi.block.setType(Material.AIR);
                for (ItemStack item : bi.items) {
                    if (item != null && !item.getType().isAir())
                        block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0, 0.5), item);
                }
                DeskRender.removeBlockDisplays(block);
                iterator.remove();
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0, 0.5), DeskListener.desk);
                block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1, 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares locations and returns false for a null block instead of throwing.
     */
    public static boolean isDesk(Block block) {
        for (BlockItems bi : blockItemsList) {
            if (bi.block != null && block != null && bi.block.getLocation().equals(block.getLocation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands back one item from the highest non-empty slot, and does nothing when the block has no
     * entry, no DeskRender display block or only empty slots.
     */
    public static void dropItem(Block desk, Player player) {
        for (BlockItems bi : blockItemsList) {
            if (!bi.block.equals(desk)) continue;

            DeskRender.DisplayBlock db = DeskRender.getDisplayBlock(desk);
            if (db == null) {
                return;
            }

            int lastSlot = -1;
            for (int i = bi.items.length - 1; i >= 0; i--) {
                ItemStack item = bi.items[i];
                if (item != null && !item.getType().isAir() && item.getAmount() > 0) {
                    lastSlot = i;
                    break;
                }
            }

            if (lastSlot == -1) {
                return;
            }

            ItemStack slotItem = bi.items[lastSlot];
            ItemStack oneItem = slotItem.clone();
            oneItem.setAmount(1);

            boolean dropped = false;
            // firstEmpty is -1 only when no slot is free, so a full inventory gets the item
            // dropped above the desk even if a matching stack still had room.
            if (player.getInventory().firstEmpty() == -1) {
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1.2f);
                dropped = true;
                player.getWorld().dropItemNaturally(desk.getLocation().add(0.5, 1, 0.5), oneItem);
            } else {
                player.getInventory().addItem(oneItem);
                dropped = true;
            }

            if (dropped) {
                int newAmount = slotItem.getAmount() - 1;

                if (newAmount > 0) {
                    slotItem.setAmount(newAmount);
                } else {
                    // The display at the same index as the slot is removed and cleared, so
                    // displays are kept indexed like slots; refreshBlock then redraws what
                    // remains.
                    bi.items[lastSlot] = new ItemStack(Material.AIR);
                    if (db.displays.size() > lastSlot && db.displays.get(lastSlot) != null) {
                        db.displays.get(lastSlot).remove();
                        db.displays.set(lastSlot, null);
                    }
                }
                DeskRender.refreshBlock(desk);
            }
            return;
        }
    }

    /**
     * Tries every recipe in list order on the same desk, so one call can apply several recipes,
     * each seeing the slots left by the ones before; one success sound or one refusal sound
     * follows.
     */
    public static void craftingItem(Block block, Player player) {
        for (BlockItems bi : blockItemsList) {
            if (!bi.block.equals(block)) continue;
            boolean sound = false;
            for (ItemManager.RecipeDESK recipe : ItemManager.DeskRecipes) {
                // The key is namespaced to the static plugin and is recreated for each recipe.
                NamespacedKey key = new NamespacedKey(plugin, "key");
                if (recipe.type == 1) {
                    List<Boolean> flags = new ArrayList<>(Collections.nCopies(recipe.input.size(), false));
                    boolean[] usedSlots = new boolean[bi.items.length];

                    // Each input claims its own unused slot with the same material; an input
                    // without a key string accepts any such item, one with a string needs an equal
                    // string. Inputs WHEAT, WHEAT against slots WHEAT, AIR, AIR, AIR, AIR leave
                    // the second input unmatched, so the recipe is skipped. A null slot is read as
                    // AIR, so an AIR input is met by any free slot.
                    for (int r = 0; r < recipe.input.size(); r++) {
                        ItemStack inputItem = recipe.input.get(r);
                        boolean found = false;
                        for (int s = 0; s < bi.items.length; s++) {
                            if (usedSlots[s]) continue;
                            ItemStack item = bi.items[s] != null ? bi.items[s] : new ItemStack(Material.AIR);
                            if (item.getType() == inputItem.getType()) {
                                String itemKey = item.getItemMeta() != null ?
                                        item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                                String inputKey = inputItem.getItemMeta() != null ?
                                        inputItem.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                                if (inputKey == null || (itemKey != null && itemKey.equals(inputKey))) {
                                    found = true;
                                    usedSlots[s] = true;
                                    break;
                                }
                            }
                        }
                        flags.set(r, found);
                    }

                    boolean hasFalse = flags.contains(false);
                    if (!hasFalse) {
                        // The consuming pass rescans from slot 0 for each input without the
                        // usedSlots marks, taking one from the first matching slot and nulling a
                        // slot whose amount was one.
                        for (int r = 0; r < recipe.input.size(); r++) {
                            ItemStack inputItem = recipe.input.get(r);
                            for (int s = 0; s < bi.items.length; s++) {
                                ItemStack item = bi.items[s];
                                if (item != null && item.getType() == inputItem.getType()) {
                                    String itemKey = item.getItemMeta() != null ?
                                            item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                                    String inputKey = inputItem.getItemMeta() != null ?
                                            inputItem.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;

                                    if (inputKey == null || (itemKey != null && itemKey.equals(inputKey))) {
                                        if (item.getAmount() > 1) {
                                            item.setAmount(item.getAmount() - 1);
                                        } else {
                                            bi.items[s] = null;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        int index = 0;
                        // Outputs are written from slot 0 onward. Occupied slots are skipped: the
                        // write shifts right past them for this and all later outputs. The bound
                        // i + index < 5 keeps writes inside the five-slot array, so an output with
                        // no free slot left is not written.
                        for (int i = 0; i < recipe.output.size() && i + index < 5; i++) {
                            // Null or air outputs are skipped. Slots X, empty, Y, empty, empty
                            // with outputs A and B: A skips slot 0 and lands in slot 1, making
                            // index 1; B starts at slot 2, finds Y, moves to index 2 and lands in
                            // slot 3.
                            if (recipe.output.get(i) == null || recipe.output.get(i).getType().isAir()) continue;
                            while (i + index < 5 && bi.items[i + index] != null && !bi.items[i + index].getType().isAir()) index += 1;
                            // A clone is stored, so later changes to this slot's amount leave the
                            // recipe definition as it is.
                            if (i + index < 5) bi.items[i + index] = recipe.output.get(i).clone();
                        }
                        sound = true;
                        // Experience is given once for each recipe applied.
                        player.giveExp(recipe.ex);
                    }
                } else if (recipe.type == 2) {
                    // When neither the slot nor the input has a key string, materials are
                    // compared; otherwise both strings must be present and equal, so a keyed item
                    // never matches an unkeyed input, and null slots are skipped.
                    boolean found = false;
                    for (int i = 0; i < bi.items.length; i++) {
                        ItemStack item = bi.items[i];
                        if (item != null) {
                            String itemKey = item.getItemMeta() != null ?
                                    item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                            String inputKey = recipe.input.get(0).getItemMeta() != null ?
                                    recipe.input.get(0).getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING) : null;
                            boolean there = itemKey == null && inputKey == null ?
                                    item.getType().equals(recipe.input.get(0).getType()) :
                                    (itemKey != null && itemKey.equals(inputKey));
                            if (there) {
                                found = true;
                                // Every matching slot is replaced, not just the first one, each by
                                // its own clone of the recipe's output.
                                bi.items[i] = recipe.output.get(0).clone();
                            }
                        }
                    }
                    // A recipe that matched no slot gives no experience and does not count towards
                    // the success sound.
                    if(!found)continue;
                    sound = true;
                    player.giveExp(recipe.ex);
                }
            }
                // One sound per call, however many recipes were applied.
                if (sound) {
                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                } else{
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                }
        }
    }

    /**
     * Pairs a block with its slot array, which is kept by reference and changed directly by the
     * methods of Desk.
     */
    public static class BlockItems {
        public BlockItems(Block block, ItemStack[] items, int type) {
            // Any array not of length five is refused, matching the five slots assumed by crafting
            // output and addRecipe.
            if (items.length != 5) throw new IllegalArgumentException("Err BlockItems");
            this.block = block;
            this.items = items;
            this.type = type;
        }

        public Block block;
        public ItemStack[] items;
        public int type;
    }

    /**
     * Loads the messages again; call it after the message configuration changes.
     */
    public static void update() {
        messages = Configs.getMessages();
    }
}
