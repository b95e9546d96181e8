/*
 * Builds the plugin's custom items and recognises them again by their persistent data. The tool,
 * desk, Dray and chef hat are vanilla items marked with a string type value or an integer hat
 * marker. The four packed dishes are player heads whose ingredient array is described in the lore
 * and, unless noKey is set, stored through ItemManager under a key written on the item. The
 * constructor must run first, because it sets the static plugin and the two keys the is-checks
 * read, and every builder needs plugin too.
 */
package norneTro;

import norneTro.dray.DrayType;
import norneTro.dray.LoreManager;
import norneTro.itemManager.ItemManager;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class ItemLibrary {
    public static Plugin plugin;
    /**
     * Keys under this plugin's namespace for the type marker and the packed dish key; both are
     * null until the constructor runs.
     */
    private static NamespacedKey TYPE_KEY;
    private static NamespacedKey DRAY_KEY;

    public ItemLibrary(Plugin pl) {
        plugin = pl;
        TYPE_KEY = new NamespacedKey(plugin, "type");
        DRAY_KEY = new NamespacedKey(plugin, "keyDray");
    }

    /**
     * Iron shovel marked with type crusher; the hidden enchantment gives the item a glint without
     * listing it, and attribute lines are hidden as well.
     */
    public static ItemStack getCrusher() {
        ItemStack crusher = new ItemStack(Material.IRON_SHOVEL);
        ItemMeta meta = crusher.getItemMeta();
        meta.setDisplayName("§fЛожка повара");
        meta.addEnchant(Enchantment.POWER, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // Built with the same namespace and name as TYPE_KEY, so isCrusher reads this value.
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "type"),
                PersistentDataType.STRING,
                "crusher");
        crusher.setItemMeta(meta);
        return crusher;
    }
    /**
     * Desk and Dray items share display name and lore; only the material and the type value, desk
     * or Dray, tell them apart.
     */
    public static ItemStack getDesk() {
        ItemStack result = new ItemStack(Material.HEAVY_WEIGHTED_PRESSURE_PLATE);
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Доска");
        meta.addEnchant(Enchantment.POWER, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.setLore(List.of(ChatColor.DARK_GRAY + "Прочная рабочая поверхность"));
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "type"), PersistentDataType.STRING,
                "desk");
        result.setItemMeta(meta);
        return result;
    }
    public static ItemStack getDray() {
        ItemStack result = new ItemStack(Material.OAK_TRAPDOOR);
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Доска");
        meta.addEnchant(Enchantment.POWER, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.setLore(List.of(ChatColor.DARK_GRAY + "Прочная рабочая поверхность"));
        // The value is Dray with a capital D, and isDray compares it case-sensitively.
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "type"), PersistentDataType.STRING,
                "Dray");
        result.setItemMeta(meta);
        return result;
    }
    /**
     * When noKey is false, each call stores a new packed entry in ItemManager and writes its
     * returned key; true builds a look-alike with no stored contents.
     */
    public static ItemStack getPackedDish(boolean noKey) {
        // The MainCake head is both the returned stack and part of the contents: three heads plus
        // seventeen cookies make a twenty-item array.
        ItemStack result = ItemManager.getHeadStack("MainCake");
        List<ItemStack> items = List.of(ItemManager.getHeadStack("MainCake"), ItemManager.getHeadStack("MainCake"),
                ItemManager.getHeadStack("MainCake"),
                new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE),
                new ItemStack(Material.COOKIE), new ItemStack(Material.COOKIE)
        );
        // The BIGCAKE type supplies the display name and is passed to storage and lore generation.
        DrayType.DishType drayType = DrayType.getByName("BIGCAKE");

        ItemMeta resultMeta = result.getItemMeta();
        // If the head has no meta, nothing is named, stored or described.
        if (resultMeta != null) {
            resultMeta.setDisplayName("§6Упакоованный " + drayType.name);
            ItemStack[] array = items.toArray(new ItemStack[0]);
            if (!noKey) {
                // RESULT and the dish type are stored alongside the array, and the returned string
                // is what ties the item to its contents.
                String key = ItemManager.addPackedItem(array, "RESULT", drayType);
                resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"),
                        PersistentDataType.STRING, key);
            }
            // Lore is built from the same array in both modes, so a keyless copy shows the same
            // description as a stored one.
            resultMeta.lore(LoreManager.generateLore(array, drayType, Configs.config));
        }

        result.setItemMeta(resultMeta);
        return result;
    }
    public static ItemStack getPackedDish2(boolean noKey) {
        ItemStack result = ItemManager.getHeadStack("SANDWICH");
        // Six entries, the last one AIR, so the array passed to storage and lore includes an empty
        // slot.
        List<ItemStack> items = List.of(
                new ItemStack(Material.BREAD),
                new ItemStack(Material.COOKED_BEEF), new ItemStack(Material.DRIED_KELP),
                new ItemStack(Material.BEETROOT),
                new ItemStack(Material.BREAD), new ItemStack(Material.AIR)
        );
        DrayType.DishType drayType = DrayType.getByName("SANDWICH");

        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta != null) {
            resultMeta.setDisplayName("§6Упакоованный " + drayType.name);
            ItemStack[] array = items.toArray(new ItemStack[0]);
            if (!noKey) {
                String key = ItemManager.addPackedItem(array, "RESULT", drayType);
                resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"),
                        PersistentDataType.STRING, key);
            }
            resultMeta.lore(LoreManager.generateLore(array, drayType, Configs.config));
        }

        result.setItemMeta(resultMeta);
        return result;
    }
    public static ItemStack getPackedDish3(boolean noKey) {
        ItemStack result = ItemManager.getHeadStack("CHOCOLATECAKE");
        List<ItemStack> items = List.of(
                ItemManager.getHeadStack("CHOCOLATECAKE"), ItemManager.getHeadStack("CHOCOLATECAKE"),
                new ItemStack(Material.COCOA_BEANS)
        );
        // This builder and getPackedDish4 both use the CAKE2STEP type and differ only in the head
        // and the third ingredient.
        DrayType.DishType drayType = DrayType.getByName("CAKE2STEP");

        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta != null) {
            resultMeta.setDisplayName("§6Упакоованный " + drayType.name);
            ItemStack[] array = items.toArray(new ItemStack[0]);
            if (!noKey) {
                String key = ItemManager.addPackedItem(array, "RESULT", drayType);
                resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"),
                        PersistentDataType.STRING, key);
            }
            resultMeta.lore(LoreManager.generateLore(array, drayType, Configs.config));
        }

        result.setItemMeta(resultMeta);
        return result;
    }
    public static ItemStack getPackedDish4(boolean noKey) {
        ItemStack result = ItemManager.getHeadStack("BERRYCAKE");
        List<ItemStack> items = List.of(
                ItemManager.getHeadStack("BERRYCAKE"), ItemManager.getHeadStack("BERRYCAKE"),
                new ItemStack(Material.SWEET_BERRIES)
        );
        DrayType.DishType drayType = DrayType.getByName("CAKE2STEP");

        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta != null) {
            resultMeta.setDisplayName("§6Упакоованный " + drayType.name);
            ItemStack[] array = items.toArray(new ItemStack[0]);
            if (!noKey) {
                String key = ItemManager.addPackedItem(array, "RESULT", drayType);
                resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"),
                        PersistentDataType.STRING, key);
            }
            resultMeta.lore(LoreManager.generateLore(array, drayType, Configs.config));
        }

        result.setItemMeta(resultMeta);
        return result;
    }

    /**
     * White leather helmet marked by integer 0 under norneTro.chefhat; isChefHat accepts only that
     * exact value.
     */
    public static ItemStack getChefHat() {
        ItemStack item = new ItemStack(Material.LEATHER_HELMET);
        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();

        meta.setColor(Color.WHITE);

        NamespacedKey key = new NamespacedKey(plugin, "norneTro.chefhat");
        meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, 0);

        meta.setDisplayName("§fChef Hat");

        item.setItemMeta(meta);
        return item;
    }

    public static boolean isChefHat(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        // A fresh key equal to the one written in getChefHat, since keys compare by namespace and
        // name.
        NamespacedKey key = new NamespacedKey(plugin, "norneTro.chefhat");
        Integer value = meta.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
        // A missing entry gives null and so false, and any other stored integer also gives false.
        return value != null && value == 0;
    }

    public static boolean isCrusher(ItemStack item) {
        if (item != null && item.hasItemMeta()) {
            String type = item.getItemMeta().getPersistentDataContainer().get(
                    TYPE_KEY, PersistentDataType.STRING);
            // Calling equals on the literal means a missing value, which is null, gives false
            // instead of throwing.
            return "crusher".equals(type);
        }
        return false;
    }

    public static boolean isDesk(ItemStack item) {
        if (item != null && item.hasItemMeta()) {
            String type = item.getItemMeta().getPersistentDataContainer().get(
                    TYPE_KEY, PersistentDataType.STRING);
            return "desk".equals(type);
        }
        return false;
    }

    public static boolean isDray(ItemStack item) {
        if (item != null && item.hasItemMeta()) {
            String type = item.getItemMeta().getPersistentDataContainer().get(
                    TYPE_KEY, PersistentDataType.STRING);
            return "Dray".equals(type);
        }
        return false;
    }

    /**
     * Any item carrying a string keyDray value counts, whatever its material; items built with
     * noKey true do not.
     */
    public static boolean isPackedDish(ItemStack item) {
        // Only the presence of a string value is checked; its contents are not read.
        if (item != null && item.hasItemMeta()) {
            return item.getItemMeta().getPersistentDataContainer()
                    .has(DRAY_KEY, PersistentDataType.STRING);
        }
        return false;
    }
}
