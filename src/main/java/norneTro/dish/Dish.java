/*
 * Tracks dishes placed on blocks as Dray.BlockItems entries in a static list, and handles placing,
 * eating, taking items back and packing contents into one item. placeDish creates a five-slot
 * entry, runs craftingItem, turns an air spot into a barrier and hands drawing to DrayRender.
 * eatDish consumes the highest filled slot, applies its food values and effects, and destroys the
 * dish once every slot is empty. craftingItem switches an entry between two states. In one, loose
 * contents are stored with ItemManager under a key, and a single result item carries that key in
 * its keyDray tag. In the other, a result item's key is resolved and the stored contents and type
 * are restored.
 */
package norneTro.dish;

import norneTro.Configs;
import norneTro.NorneTro;
import norneTro.dray.Dray;
import norneTro.dray.DrayRender;
import norneTro.dray.DrayType;
import norneTro.dray.LoreManager;
import norneTro.itemManager.ItemManager;
import norneTro.oven.Oven;
import norneTro.serializer.DishSerializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Transformation;

public class Dish implements Listener {
    public static Plugin plugin;
    static YamlConfiguration messages;

    /**
     * Stores the plugin whose name scopes the keyDray NamespacedKey built in craftingItem, so an
     * instance must exist before any packing runs.
     */
    public Dish(Plugin plugin){
        Dish.plugin = plugin;
        Configs.sendLoggerMessage("init", Map.of("component", "Dishes"));
        messages = Configs.getMessages();
        new DishSerializer();
    }

    /**
     * Entries are found by a linear scan. isDish and getDish compare locations, placeDish,
     * eatDish, dropItem and craftingItem use Block.equals, and destroyDish compares DishSerializer
     * strings.
     */
    public static List<Dray.BlockItems> blockItemsList = new ArrayList<>();

    public static boolean isDish(Block block) {
        for (Dray.BlockItems bi : blockItemsList) {
            if(bi.block.getLocation().equals(block.getLocation())){
                return true;
            }
        }
        return false;
    }

    public static Dray.BlockItems getDish(Block block) {
        for (Dray.BlockItems bi : blockItemsList) {
            if(bi.block.getLocation().equals(block.getLocation())){
                return bi;
            }
        }
        return null;
    }

    /**
     * Acts only when the block has no entry yet. Placing on an existing dish does nothing, and the
     * held item is not consumed.
     */
    public static void placeDish(Block block, ItemStack item, Player player) {
        Dray.BlockItems bi = null;

        for (Dray.BlockItems b : blockItemsList) {
            if (b.block.equals(block)) {
                bi = b;
                break;
            }
        }

        if (bi == null) {
            // Slots start as AIR stacks rather than nulls; slot 0 then receives a copy of the held
            // item.
            ItemStack[] items = new ItemStack[5];
            for(int i = 0; i < 5; i++){
                items[i] = new ItemStack(Material.AIR);
            }
            bi = new Dray.BlockItems(block, DrayType.dishTypes.get(0), items);
            bi.items[0] = item.clone();
            blockItemsList.add(bi);

            // If the held item carries a DRAY:KEY: tag, this restores the contents packed in it.
            // Otherwise slot 0 alone is packed into a new result item.
            craftingItem(bi.block);

            // A dish on an air spot turns it into a barrier; destroyDish later turns a barrier
            // back into air.
            if(bi.block.getType().isAir()){
                bi.block.setType(Material.BARRIER);
            }

            // eatDish adds bi.tasteParticle to both food and saturation for every slot eaten.
            bi.parseTasteParticle();
            DrayRender.updateBlockRender(bi);

            // The held stack loses one unit, or is replaced by air when it was the last one.
            ItemStack itemInv = player.getItemInHand();
            if (itemInv.getAmount() > 1) {
                itemInv.setAmount(itemInv.getAmount() - 1);
                player.setItemInHand(itemInv);
            } else {
                player.setItemInHand(new ItemStack(Material.AIR));
            }
        }
    }


    public static void destroyDish(Block block, Player player){
        Iterator<Dray.BlockItems> iterator = blockItemsList.iterator();
        while (iterator.hasNext()) {
            Dray.BlockItems bi = iterator.next();
            if (DishSerializer.blockToString(block).equals(DishSerializer.blockToString(bi.block))) {
                // With craft true, the contents are packed into one result item before the single
                // drop, so the player gets the whole dish back as one item.
                dropItem(bi.block, player, true, false);

                // The entry is removed by value after its item is dropped, since dropItem may have
                // destroyed this dish already (a packed item whose key is gone); the barrier
                // placeholder is cleared only if it is still a barrier.
                DrayRender.removeBlockDisplays(block);

                blockItemsList.remove(bi);

                // Each successful destroy plays a wood-break sound at the block.
                block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1f, 1f);

                if(bi.block.getType() == Material.BARRIER){
                    bi.block.setType(Material.AIR);
                }

                // The block directly below is passed to Oven.destroyOvenDish. The method returns
                // after the first match, so at most one entry is destroyed per call.
                Block below = bi.block.getWorld().getBlockAt(bi.block.getLocation().add(0, -1, 0));
                Oven.destroyOvenDish(below);
                return;
            }
        }
    }

    /**
     * Eats only the highest-index filled slot per call, scanning from the last slot down.
     */
    public static void eatDish(Block block, Player player) {
        for (Dray.BlockItems bi : blockItemsList) {
            if (!bi.block.equals(block)) continue;

            for (int i = bi.items.length - 1; i >= 0; i--) {
                ItemStack item = bi.items[i];
                if (item == null || item.getType().isAir()) continue;

                ItemManager.ItemData itemdata = null;

                // Player heads get their values from head data, with zero damage and no player
                // effect; any other item uses ItemManager.getItem.
                if(item.getType() != Material.PLAYER_HEAD){
                    itemdata = ItemManager.getItem(item);
                }else{
                    ItemManager.HeadData headData = ItemManager.getHeadData(item);
                    if(headData != null){
                        itemdata = new ItemManager.ItemData(item.getType(), headData.nutrition, headData.saturation, headData.effect, 0, null);
                    }
                }

                // An item with no food data is not eaten: dropItem with close set hands back one
                // unit of the highest filled slot instead.
                if(itemdata == null){
                    dropItem(block, player, false, true);
                    return;
                }

                player.damage(itemdata.damage);

                if (itemdata.effectPlayer != null) {
                    itemdata.effectPlayer.accept(player);
                }

                // Example: food 18 + nutrition 4 + taste 1 = 23, clamped to 20. Saturation is
                // clamped to the same 0–20 range.
                int food = player.getFoodLevel() + itemdata.nutrition + bi.tasteParticle;
                player.setFoodLevel(Math.max(0, Math.min(20, food)));

                float sat = player.getSaturation() + itemdata.saturation + bi.tasteParticle;
                player.setSaturation(Math.max(0f, Math.min(20f, sat)));

                for (ItemManager.EffectTimePower eff : itemdata.effect) {
                    player.addPotionEffect(new PotionEffect(eff.effect, eff.time, eff.power));
                }

                player.getWorld().spawnParticle(
                        Particle.ITEM,
                        bi.block.getLocation().add(0.5, 0.5, 0.5),
                        10, 0.3, 0.3, 0.3, 0.1,
                        item
                );

                player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, 1f);

                // Any configured value starting with NO disables the extra particle. Other values
                // are upper-cased and passed to Particle.valueOf, which throws for a name that is
                // not a Particle constant.
                if(!NorneTro.config.getString("particleOnEat").startsWith("NO")){
                    player.getWorld().spawnParticle(Particle.valueOf(NorneTro.config.getString("particleOnEat").toUpperCase()), player.getLocation().add(0, 2, 0), 3);
                }

                // The eaten slot becomes null; every emptiness check here treats null and air
                // alike.
                bi.items[i] = null;

                DrayRender.updateBlockRender(bi);

                boolean hasItems = false;
                for (ItemStack it : bi.items) {
                    if (it != null && !it.getType().isAir()) {
                        hasItems = true;
                        break;
                    }
                }

                // When the last slot is eaten, destroyDish runs on an entry with only empty slots.
                // craftingItem then returns at the null slot 0, and dropItem finds lastSlot -1, so
                // nothing is dropped before removal.
                if (!hasItems) {
                    destroyDish(bi.block, player);
                }

                // Returning here leaves the for-each at once, so the list removal done inside
                // destroyDish is never followed by another iteration step.
                return;
            }
        }
    }

    /**
     * Hands one unit of the highest filled slot to the player's inventory, or drops it at the
     * block when the inventory is full or the player is null. With craft set, packing runs first.
     * Example: destroyDish packs a dish into one result in slot 0, that result is given, slot 0
     * becomes air, and close is false, so no second destroy runs.
     */
    public static void dropItem(Block block, Player player, Boolean craft, Boolean close) {
        for (Dray.BlockItems bi : blockItemsList) {
            if (!bi.block.equals(block)) continue;

            if(craft){
                craftingItem(bi.block);
            }

            DrayRender.DisplayBlock db = DrayRender.getDisplayBlock(block);

            // No render record for the block means nothing is handed out.
            if(db == null){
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

            if(lastSlot == -1){
                return;
            }

            ItemStack slotItem = bi.items[lastSlot].clone();
            slotItem.setAmount(1);

            // Every branch below sets dropped, so the decrement always follows a hand-out.
            boolean dropped = false;
            if(player != null){
                // firstEmpty returns -1 only when no inventory slot is free; the item is then
                // dropped above the block.
                if (player.getInventory().firstEmpty() == -1) {
                    player.getWorld().dropItemNaturally(block.getLocation().add(0.5, 1, 0.5), slotItem);
                    dropped = true;
                } else {
                    player.getInventory().addItem(slotItem);
                    dropped = true;
                }
            }else{
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 1, 0.5), slotItem);
                dropped = true;
            }

            if (dropped) {
                // One unit leaves the slot. At zero the slot becomes air, and the display at the
                // same list index is removed and left as null.
                int newAmount = bi.items[lastSlot].getAmount() - 1;
                if (newAmount > 0) {
                    bi.items[lastSlot].setAmount(newAmount);
                } else {
                    bi.items[lastSlot] = new ItemStack(Material.AIR);
                    if (db.displays.size() > lastSlot && db.displays.get(lastSlot) != null) {
                        db.displays.get(lastSlot).remove();
                        db.displays.set(lastSlot, null);
                    }
                }

                // Emptying slot 0 destroys the dish only when close is set.
                if(lastSlot == 0 && bi.items[0].getType().isAir() && close){
                    destroyDish(bi.block, player);
                }

                DrayRender.refreshBlock(block);
            }
            return;
        }
    }

    /**
     * Packs or unpacks every entry on the block, depending on whether some filled slot already
     * carries a DRAY:KEY: tag.
     */
    public static void craftingItem(Block block){
        for (Dray.BlockItems bi : blockItemsList) {
            if (!bi.block.equals(block)) continue;

            boolean isResultPresent = false;
            ItemStack resultItem = null;
            // This finds whether a slot already holds a packed result, marked by a keyDray value
            // with the DRAY:KEY: prefix. Empty (air) slots are skipped; any other item without meta
            // aborts the whole operation.
            for (ItemStack item : bi.items) {
                if (item != null && !item.getType().isAir()) {
                    ItemMeta meta = item.getItemMeta();
                    if(meta == null){
                        return;
                    }

                    PersistentDataContainer container = meta.getPersistentDataContainer();
                    String value = container.get(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING);

                    if (value != null && value.startsWith("DRAY:KEY:")) {
                        isResultPresent = true;
                        resultItem = item;
                        break;
                    }
                }
            }

            if(!isResultPresent){
                // A null slot 0 leaves nothing to pack; an AIR stack there continues.
                if(bi.items[0] == null){
                    return;
                }
                ItemStack result;

                // The result starts from the type's configured head stack when one is set and
                // resolves; otherwise it starts from a copy of slot 0.
                if(bi.drayType.head == null){
                    result = bi.items[0].clone();
                }else if(ItemManager.getHeadStack(bi.drayType.head) != null){
                    result = ItemManager.getHeadStack(bi.drayType.head);
                }else{
                    result = bi.items[0].clone();
                }


                ItemMeta resultMeta = result.getItemMeta();
                if(resultMeta != null){
                    resultMeta.displayName(Configs.rMiniActionMessage("drayPacked", Map.of("value", bi.drayType.displayName)));

                    // The current slot array is stored under a new key. That key goes into the
                    // result's keyDray tag, and the lore is generated from the same contents.
                    String key = ItemManager.addPackedItem(bi.items, "RESULT", bi.drayType);
                    resultMeta.getPersistentDataContainer().set(
                            new NamespacedKey(plugin, "keyDray"),
                            PersistentDataType.STRING,
                            key
                    );

                    resultMeta.lore(LoreManager.generateLore(bi.items, bi.drayType, Configs.config));
                }

                result.setItemMeta(resultMeta);

                // After packing, the entry takes the first dish type and a new array of that
                // type's maxItems, with the result in slot 0 and the rest null.
                bi.drayType = DrayType.dishTypes.get(0);
                ItemStack[] newItems = new ItemStack[bi.drayType.maxItems];
                newItems[0] = result;
                for(int i = 1; i < newItems.length; i++){
                    newItems[i] = null;
                }

                bi.items = newItems;
                DrayRender.updateBlockRender(bi);
                DrayRender.refreshBlock(bi.block);
            }else{
                // Meta is non-null here, since the scan above returns on any filled slot without
                // meta.
                ItemMeta meta = resultItem.getItemMeta();
                PersistentDataContainer container = meta.getPersistentDataContainer();
                String key = container.get(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING);

                ItemManager.PackedItem item = ItemManager.getPackedItem(key);

                // An unknown key empties slot 0 and destroys the dish with no player, so dropItem
                // drops anything still left at the block.
                if(item == null){
                    bi.items[0] = null;
                    destroyDish(bi.block, null);
                    return;
                }

                bi.drayType = item.drayType;
                // The restored array takes the stored length, which can differ from the restored
                // type's maxItems.
                bi.items = new ItemStack[item.displayItems.length];

                for (int i = 1; i < bi.items.length; i++) {
                    bi.items[i] = null;
                }

                for (int i = 0; i < item.displayItems.length; i++) {
                    bi.items[i] = (item.displayItems[i] != null) ? item.displayItems[i].clone() : null;
                }

                // One transform per slot up to maxItems. Slots beyond the type's configured
                // transforms reuse transforms[0], so 5 slots with 3 transforms give slots 3 and 4
                // the first transform.
                bi.itemTransforms = new Transformation[bi.drayType.maxItems];

                for (int i = 0; i < bi.drayType.maxItems; i++) {
                    bi.itemTransforms[i] = (i < bi.drayType.transforms.length) ? bi.drayType.transforms[i] : bi.drayType.transforms[0];
                }

                // Once the contents are restored, the stored entry is removed, so the same key no
                // longer resolves through getPackedItem.
                ItemManager.removePackedItem(key);
                DrayRender.updateBlockRender(bi);
                DrayRender.refreshBlock(bi.block);
            }

            // Runs after either path; the loop does not stop here and keeps scanning the remaining
            // entries.
            DrayRender.refreshBlock(block);
        }
    }

    /**
     * Reloads the shared messages from Configs.
     */
    public static void update(){
        messages = Configs.getMessages();
    }
}
