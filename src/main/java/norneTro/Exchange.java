/*
 * Adds an occasional one-use villager trade that buys one of six preset cooking items for
 * emeralds, and keeps the data on player-head items intact across the trade screen. Right-clicking
 * a villager first records the persistent data of each head in the player's inventory by slot,
 * then may append the trade. Closing a merchant view writes that recorded data back onto the heads
 * still in those slots and forgets it. The cache is a static map keyed by player, so cacheHeads
 * must run before restoreHeadKeys for anything to be restored.
 */
package norneTro;

import norneTro.itemManager.ItemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class Exchange implements Listener {
    static Plugin plugin;
    /**
     * Candidate trade items, built once in the constructor; the packed dishes are made with noKey
     * true, so no packed entries are stored for them.
     */
    List<ItemStack> proposed;

    private final Random random = new Random();

    /**
     * Per player, maps an inventory slot index to that head's persistent keys and values; it is
     * replaced on each villager click and removed on restore.
     */
    private static final Map<Player, Map<Integer, Map<NamespacedKey, Object>>> headCache = new HashMap<>();

    public Exchange(Plugin plugin) {
        this.plugin = plugin;
        this.proposed = List.of(
                ItemLibrary.getPackedDish(true),
                ItemLibrary.getPackedDish2(true),
                ItemLibrary.getPackedDish3(true),
                ItemLibrary.getPackedDish4(true),
                ItemManager.getHeadStack("SKULLAPPLE"),
                ItemManager.getHeadStack("BREAD")
        );
    }

    /**
     * Returns a clone with every persistent data key removed, so the ingredient carries none of
     * the original item's stored keys.
     */
    private ItemStack getTradeCopy(ItemStack original) {
        if (original == null) return null;
        ItemStack copy = original.clone();
        ItemMeta meta = copy.getItemMeta();
        if (meta != null) {
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // Keys are copied into a set first because the container is changed inside the loop.
            for (NamespacedKey key : new HashSet<>(pdc.getKeys())) {
                pdc.remove(key);
            }
            copy.setItemMeta(meta);
        }
        return copy;
    }

    @EventHandler
    public void onPlayerTrade(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Villager villager)) return;
        // Heads are cached before any of the early returns below, so every villager click
        // refreshes the cache even when no trade is added.
        Exchange.cacheHeads(event.getPlayer());
        List<MerchantRecipe> currentRecipes = villager.getRecipes();
        if (currentRecipes.isEmpty()) return;
        // nextDouble is in [0, 1), so a trade is considered on about one click in five: a roll of
        // 0.35 returns here, while 0.12 goes on.
        if (random.nextDouble() > 0.2) return;

        // Each existing recipe's first ingredient is compared with the stripped form of every
        // candidate, the same form that is added below, so a villager that already has one of
        // these trades gets no second one.
        boolean anyExists = currentRecipes.stream().anyMatch(r ->
                proposed.stream().anyMatch(p -> getTradeCopy(p).isSimilar(r.getIngredients().get(0)))
        );
        if (anyExists) return;

        ItemStack item = proposed.get(random.nextInt(proposed.size()));
        ItemStack tradeItem = getTradeCopy(item);

        // The result is emeraldsPerTrade emeralds from the config, with max uses 1; with a value
        // of 3, one packed dish buys 3 emeralds, once.
        MerchantRecipe recipe = new MerchantRecipe(new ItemStack(Material.EMERALD, NorneTro.config.getInt("emeraldsPerTrade")), 1);
        recipe.addIngredient(tradeItem);

        // The new list keeps every current recipe in order and appends the new one, then replaces
        // the villager's recipes.
        List<MerchantRecipe> recipes = new ArrayList<>(currentRecipes);
        recipes.add(recipe);
        villager.setRecipes(recipes);
    }

    public static void cacheHeads(Player player) {
        Map<Integer, Map<NamespacedKey, Object>> playerData = new HashMap<>();
        ItemStack[] contents = player.getInventory().getContents();
        // Slots index getContents, the same indexing restoreHeadKeys uses to find the item again.
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null || item.getType() != Material.PLAYER_HEAD) continue;
            ItemMeta meta = item.getItemMeta();
            if (meta == null) continue;
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            if (pdc.isEmpty()) continue;

            Map<NamespacedKey, Object> keys = new HashMap<>();
            for (NamespacedKey key : pdc.getKeys()) {
                // Types are tried in this order and the first match wins; keys of any other type
                // are not recorded, and a head with none of these types is left out of the cache.
                if (pdc.has(key, PersistentDataType.STRING)) {
                    keys.put(key, pdc.get(key, PersistentDataType.STRING));
                } else if (pdc.has(key, PersistentDataType.INTEGER)) {
                    keys.put(key, pdc.get(key, PersistentDataType.INTEGER));
                } else if (pdc.has(key, PersistentDataType.DOUBLE)) {
                    keys.put(key, pdc.get(key, PersistentDataType.DOUBLE));
                } else if (pdc.has(key, PersistentDataType.LONG)) {
                    keys.put(key, pdc.get(key, PersistentDataType.LONG));
                } else if (pdc.has(key, PersistentDataType.BYTE)) {
                    keys.put(key, pdc.get(key, PersistentDataType.BYTE));
                }
            }
            if (!keys.isEmpty()) playerData.put(slot, keys);
        }
        headCache.put(player, playerData);
    }

    public static void restoreHeadKeys(Player player) {
        Map<Integer, Map<NamespacedKey, Object>> cached = headCache.get(player);
        // With nothing cached, for example when a merchant view opens without a villager click,
        // there is nothing to restore.
        if (cached == null) return;

        ItemStack[] contents = player.getInventory().getContents();

        for (var entry : cached.entrySet()) {
            int slot = entry.getKey();
            ItemStack item = contents[slot];
            // A slot whose item is gone or is no longer a head is skipped, and its cached values
            // are dropped with the cache.
            if (item == null || item.getType() != Material.PLAYER_HEAD) continue;

            ItemMeta meta = item.getItemMeta();
            if (meta == null) continue;

            PersistentDataContainer pdc = meta.getPersistentDataContainer();

            // The container is emptied first, so it ends up holding exactly the cached keys and
            // values.
            for (NamespacedKey key : new HashSet<>(pdc.getKeys())) {
                pdc.remove(key);
            }

            for (var keyEntry : entry.getValue().entrySet()) {
                NamespacedKey key = keyEntry.getKey();
                Object value = keyEntry.getValue();
                if (value instanceof String s) {
                    pdc.set(key, PersistentDataType.STRING, s);
                } else if (value instanceof Integer i) {
                    pdc.set(key, PersistentDataType.INTEGER, i);
                } else if (value instanceof Double d) {
                    pdc.set(key, PersistentDataType.DOUBLE, d);
                } else if (value instanceof Long l) {
                    pdc.set(key, PersistentDataType.LONG, l);
                } else if (value instanceof Byte b) {
                    pdc.set(key, PersistentDataType.BYTE, b);
                }
            }

            // The edited meta takes effect only once it is set back on the stack.
            item.setItemMeta(meta);
        }

        headCache.remove(player);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        // Only closing a merchant screen triggers the restore.
        if (event.getView().getTopInventory().getType() != InventoryType.MERCHANT) return;

        restoreHeadKeys(player);
    }
}
