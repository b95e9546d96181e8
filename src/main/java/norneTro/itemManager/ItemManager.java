/*
 * Loads head, food item, custom item and workbench recipe definitions from data.yml into static
 * maps and a list. It also keeps a map of packed dish contents that is stored in an SQLite file.
 * The constructor stores the plugin in the static pl field, which every loader, lookup and
 * NamespacedKey here depends on. It then runs the loaders so that heads and custom items exist
 * before the recipes that refer to them are built. Lookups match a string stored in an item's
 * persistent data under the key tag, or the material for built-in items. Packed entries become
 * Base64 text through packedItemToBase64 and come back through base64ToPackedItem; savePackedMap
 * replaces the whole table and loadPackedMap reads it back at startup.
 */
package norneTro.itemManager;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import norneTro.Configs;
import norneTro.dray.DrayRender;
import norneTro.dray.DrayType;
import norneTro.effectManager.EffectManager;
import norneTro.serializer.DishSerializer;
import norneTro.serializer.itemString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * All state lives in static members, so an instance only serves to run the constructor, and every
 * static method needs the pl value that the constructor sets.
 */
public class ItemManager {

    /**
     * The constructor assigns this through the instance. Data folder paths, NamespacedKeys and
     * listener registration all use it, so it must be set before any static method here is called.
     */
    public static Plugin pl;
    /**
     * Shared SQLite connection opened by connect and reused by createTable, savePackedMap and
     * loadPackedMap; it stays open between calls.
     */
    static Connection connection;
    /**
     * Path of the database file, recomputed on every connect call even when the connection is
     * already open.
     */
    static File dbFile;

    public ItemManager(Plugin pl){
        this.pl = pl;
        // ItemListener is registered with the plugin manager before any data is loaded.
        Bukkit.getPluginManager().registerEvents(new ItemListener(), pl);

        Configs.sendLoggerMessage("init",  Map.of("component", "ItemManager"));

        // Heads and custom items load before recipes because buildItemYmlMap resolves head and
        // custom entries through getHeadStack and getCustomItem, which return null while their
        // maps are still empty.
        loadHeads();
        loadItems();
        loadCustomItems();
        loadRecipeForDesk();

        // A failed connect is only printed; loadPackedMap calls connect again, so opening the
        // database gets a second attempt.
        try {
            connect();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Replaces the initial empty map with the entries read from the database.
        PackedData = loadPackedMap();

        new DrayRender(pl);
    }

    /** Это класс для хранения данных про головы */
    public static class HeadData {
        /**
         * Display name from data.yml; the same string is written into the item's persistent data
         * under the key tag, and getHeadData matches against it.
         */
        public String name;
        /**
         * Ready-made player head carrying the name, texture and key; getHeadStack hands out clones
         * of it.
         */
        public ItemStack item;
        public int nutrition;
        public int saturation;
        public List<EffectTimePower> effect = new ArrayList<>();
        public HeadData(String name, ItemStack item, int nutrition, int saturation, List<EffectTimePower> effect) {
            this.name = name;
            this.item = item;
            this.effect = effect;
            this.nutrition = nutrition;
            this.saturation = saturation;
        }
    }

    /** Это класс для хранения данных про предметы */
    public static class ItemData {
        public Material type;
        public int nutrition;
        public int saturation;
        public List<EffectTimePower> effect;
        /**
         * Read from data.yml with a default of 0 when the entry is absent.
         */
        public int damage;
        /**
         * Optional action run with the player; null when data.yml names none of the three
         * supported effects.
         */
        public Consumer<Player> effectPlayer;
        public ItemData(Material type, int nutrition, int saturation, List<EffectTimePower> effect, int damage, Consumer<Player> effectPlayer) {
            this.type = type;
            this.effect = effect;
            this.nutrition = nutrition;
            this.saturation = saturation;
            this.damage = damage;
            this.effectPlayer = effectPlayer;
        }
    }

    /** Это класс для хранения данных про эффекты */
    public static class EffectTimePower {
        public PotionEffectType effect;
        /**
         * Second comma-separated part of an effect line, parsed as an int.
         */
        public int time;
        /**
         * Third comma-separated part of an effect line, parsed as an int.
         */
        public int power;
        public EffectTimePower(PotionEffectType effect, int time, int power) {
            this.effect = effect;
            this.time = time;
            this.power = power;
        }
    }

    /** Это класс для хранения данных про рецепты крафта на станке*/
    public static class RecipeDESK {
        public String name;
        public int type; // 1 - список предметов, 2 - один предмет
        /**
         * Integer from the recipe's ex entry, 0 when absent.
         */
        public int ex;
        /**
         * For type 1 it holds every listed item, for type 2 only the first; it is empty for any
         * other type.
         */
        public List<ItemStack> input;
        public List<ItemStack> output;
        public RecipeDESK(String name, int type, int ex, List<ItemStack> input, List<ItemStack> output) {
            this.name = name;
            this.type = type;
            this.input = input;
            this.output = output;
            this.ex = ex;
        }

    }

    /** Это класс для хранения упакованных данных*/
    public static class PackedItem implements Serializable {
        /**
         * Fixes the Java serialization version, although packedItemToBase64 writes the fields by
         * hand.
         */
        private static final long serialVersionUID = 1L;
        public ItemStack[] displayItems;
        // { - формат хранения данных
        // displayItems: массив содержимого тарелки
        // type: тип тарелки
        // }
        public String type;
        /**
         * packedItemToBase64 encodes this as its name field, and DrayType.getByName restores it
         * from that name.
         */
        public DrayType.DishType drayType;
        public PackedItem(ItemStack[] displayItems, String type, DrayType.DishType drayType) {
            // The given array itself is stored, so later changes the caller makes to it show up in
            // the packed entry.
            this.displayItems = displayItems;
            this.type = type;
            this.drayType = drayType;
        }
    }

//██████████████████████████████████████████████████████████
//█████   Данные в виде Map для хранения данных А   ██████
//██████████████████████████████████████████████████████████
    /** Данные в виде Map для хранения данных про головы */
    public static Map<String, HeadData> HeadsData = new HashMap<>();

    /** Данные в виде Map для хранения данных про предметы (BUILT IN) */
    public static Map<Material, ItemData> ItemsData = new HashMap<>();

    /** Данные в виде Map для хранения данных про кастомные предметы */
    public static Map<ItemStack, ItemData> CustomItemsData = new HashMap<>();

    /** Данные в виде Map для хранения данных про упакованные предметы */
    public static Map<String, PackedItem> PackedData = new HashMap<>();

    /** Данные в виде List для хранения рецептов крафта на станке */
    public static List<RecipeDESK> DeskRecipes = new ArrayList<>();

    /**
     * Makes sure the database folder exists and opens the connection once; later calls return
     * early while it is open, so savePackedMap and loadPackedMap can call it each time.
     */
    public static void connect() throws SQLException {
        File databaseFolder = new File(pl.getDataFolder(), "database");
        if(!databaseFolder.exists()) databaseFolder.mkdirs();
        dbFile = ( new File(databaseFolder, "PackedItems.db" ) );
        // Placed after dbFile is set so the path stays current, but before opening so an open
        // connection is never replaced.
        if (connection != null && !connection.isClosed()) return;
        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        // The JDBC URL is jdbc:sqlite: followed by the absolute file path; the SQLite driver
        // creates the file if it does not exist.
        connection = DriverManager.getConnection(url);
        // Runs only on a fresh connection; IF NOT EXISTS leaves an existing table as it is.
        createTable();
    }

    public static void createTable() {
        // One row per packed entry: the generated key is the primary key and data holds the Base64
        // text from packedItemToBase64.
        String sql =
                "CREATE TABLE IF NOT EXISTS packed_table (\n"
                        + "    key TEXT PRIMARY KEY,\n"
                        + "    data TEXT NOT NULL\n"
                        + ");\n";
        // Errors are printed and not rethrown, so connect still returns normally when the table
        // cannot be created.
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

//██████████████████████████████████████████████████████████
//█████████████   работа с data.yml     ████████████████████
//██████████████████████████████████████████████████████████

    /** Загружает данные про головы в Map */
    public static void loadHeads(){
        // Each loader reads data.yml from the plugin folder on its own; a missing file yields an
        // empty configuration.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(pl.getDataFolder(), "data.yml"));
        // Iterates only the direct children of heads; the section must exist, since
        // getConfigurationSection returns null otherwise.
        for (String headName : config.getConfigurationSection("heads").getKeys(false)) {

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);

            SkullMeta meta = (SkullMeta) head.getItemMeta();

            String name = config.getString("heads." + headName + ".name");
            // A missing name becomes an empty string, and that empty string is also what gets
            // stored as the item's key.
            if(name == null) name = "";

            // getInt yields 0 when the value is missing.
            int nutrition = config.getInt("heads." + headName + ".nutrition");

            int saturation = config.getInt("heads." + headName + ".saturation");

            List<EffectTimePower> effectList = new ArrayList<>();
            for (String effectLine : config.getStringList("heads." + headName + ".effects")) {
                // Each effect line is name,time,power; for example speed,200,1 becomes SPEED with
                // time 200 and power 1. Lines with fewer than three parts are skipped, and parts
                // after the third are ignored.
                String[] parts = effectLine.split(",");
                if(parts.length < 3) continue;
                PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                if (type == null) {
                    Bukkit.getLogger().warning("Unknown effect type: " + parts[0]);
                    continue;
                }
                // A non-numeric time or power throws NumberFormatException, which is not caught
                // here and ends the whole load.
                int time = Integer.parseInt(parts[1]);
                int power = Integer.parseInt(parts[2]);
                effectList.add(new EffectTimePower(type, time, power));
            }

            String base64Texture = config.getString("heads." + headName + ".texture");

            meta.setDisplayName(name);

            // Each head gets a fresh random UUID and so its own profile; only the textures
            // property carries its look.
            PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID(), "custom_head");
            profile.setProperty(new ProfileProperty("textures", base64Texture));
            meta.setPlayerProfile(profile);

            // The key tag holds the display name, not the section name headName, so two heads with
            // the same name share a key.
            NamespacedKey key = new NamespacedKey(pl, "key");
            meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, name);

            head.setItemMeta(meta);
            // Keyed by the section name, which is the argument that getHead and getHeadStack take.
            HeadsData.put(headName, new HeadData(name,head,nutrition,saturation,effectList));
        }
    }

    /** Загружает данные про предметы (BUILT IN) в Map */
    public static void loadItems(){
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(pl.getDataFolder(), "data.yml"));
        // Section names must be Material names in any case; apple and APPLE both map to APPLE, and
        // the later one overwrites the earlier.
        for (String materialName : config.getConfigurationSection("items").getKeys(false)) {

            Material material;
            try {
                // valueOf throws for unknown names, and such entries are skipped without a
                // warning.
                material = Material.valueOf(materialName.toUpperCase());
            } catch (Exception e) {
                continue;
            }

            int nutrition = config.getInt("items." + materialName + ".nutrition");

            int saturation = config.getInt("items." + materialName + ".saturation");

            int damage = config.getInt("items." + materialName + ".damage",0);

            List<EffectTimePower> effectList = new ArrayList<>();
            for (String effectLine : config.getStringList("items." + materialName + ".effects")) {
                String[] parts = effectLine.split(",");
                if(parts.length < 3) continue;
                PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                if (type == null) {
                    Bukkit.getLogger().warning("Unknown effect type: " + parts[0]);
                    continue;
                }
                int time = Integer.parseInt(parts[1]);
                int power = Integer.parseInt(parts[2]);
                effectList.add(new EffectTimePower(type, time, power));
            }

            // Only the three exact names below select an action; any other value, or none, leaves
            // it null.
            Consumer<Player> effectPlayer = null;
            String effectPl = config.getString("items." + materialName + ".customEffect");
            if("EffectTooSpicy".equals(effectPl)){
                effectPlayer = EffectManager::spawnEffectTooSpicy;
            }else if("EffectChorus".equals(effectPl)){
                effectPlayer = EffectManager::spawnEffectChorus;
            }else if("EffectLight".equals(effectPl)){
                effectPlayer = EffectManager::spawnEffectLight;
            }

            // Keyed by material, so getItem finds these with a single map lookup before it scans
            // the custom items.
            ItemsData.put(material, new ItemData(material, nutrition,saturation,effectList, damage, effectPlayer));
        }
    }

    /** Загружает данные про кастомные предметы в Map */
    public static void loadCustomItems(){
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(pl.getDataFolder(), "data.yml"));
        // Each section id becomes both the persistent key of the built item and the id that
        // getCustomItem accepts.
        for (String id : config.getConfigurationSection("customItems").getKeys(false)) {

            Material material;
            try {
                // A missing material makes getString return null and toUpperCase throw; the catch
                // skips such entries along with unknown names.
                material = Material.valueOf(config.getString("customItems." + id + ".material").toUpperCase());
            } catch (Exception e) {
                continue;
            }

            int nutrition = config.getInt("customItems." + id + ".nutrition",0);

            int saturation = config.getInt("customItems." + id + ".saturation",0);

            Consumer<Player> effectPlayer = null;
            String effectPl = config.getString("customItems." + id + ".customEffect");
            if("EffectTooSpicy".equals(effectPl)){
                effectPlayer = EffectManager::spawnEffectTooSpicy;
            }else if("EffectChorus".equals(effectPl)){
                effectPlayer = EffectManager::spawnEffectChorus;
            }else if("EffectLight".equals(effectPl)){
                effectPlayer = EffectManager::spawnEffectLight;
            }

            List<EffectTimePower> effectList = new ArrayList<>();
            for (String effectLine : config.getStringList("customItems." + id + ".effects")) {
                String[] parts = effectLine.split(",");
                if(parts.length < 3) continue;
                PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                if (type == null) {
                    Bukkit.getLogger().warning("Unknown effect type: " + parts[0]);
                    continue;
                }
                int time = Integer.parseInt(parts[1]);
                int power = Integer.parseInt(parts[2]);
                effectList.add(new EffectTimePower(type, time, power));
            }

            int damage = config.getInt("customItems." + id + ".damage",0);

            // buildItemYmlConfig resolves the material again from the same entry.
            ItemStack item = buildItemYmlConfig(config, id);

            ItemData itemData = new ItemData(material, nutrition,saturation,effectList, damage, effectPlayer);

            // The built ItemStack is the map key; lookups scan the entries and compare the stored
            // id instead of calling get.
            CustomItemsData.put(item, itemData);
        }
    }

    /** Загружает данные про рецепты на станке в List */
    public static void loadRecipeForDesk(){
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(pl.getDataFolder(), "data.yml"));
        // The recipeForDesk section must exist, as with the other loaders.
        for (String recipeName : config.getConfigurationSection("recipeForDesk").getKeys(false)) {

            // type selects how input and output are read; a type other than 1 or 2 leaves both
            // lists empty, but the recipe is still added.
            int type = config.getInt("recipeForDesk." + recipeName + ".type");
            int ex = config.getInt("recipeForDesk." + recipeName + ".ex");

            List<ItemStack> input = new ArrayList<>();
            if(type == 1) {
                List<Map<?, ?>> inputs = config.getMapList("recipeForDesk." + recipeName + ".input");
                for (Map<?, ?> map : inputs) {
                    input.add(buildItemYmlMap(map));
                }
            }
            else if(type == 2) {
                    // Type 2 uses only the first map; an empty list makes get(0) throw
                    // IndexOutOfBoundsException.
                    input.add(buildItemYmlMap(config.getMapList("recipeForDesk." + recipeName + ".input").get(0)));
            }

            List<ItemStack> output = new ArrayList<>();
            if(type == 1) {
                List<Map<?, ?>> inputs = config.getMapList("recipeForDesk." + recipeName + ".output");
                for (Map<?, ?> map : inputs) {
                    output.add(buildItemYmlMap(map));
                }
            }
            else if(type == 2) {
                output.add(buildItemYmlMap(config.getMapList("recipeForDesk." + recipeName + ".output").get(0)));
            }
            RecipeDESK recipe = new RecipeDESK(recipeName,type,ex,input,output);

            // Nothing is cleared first, so running this loader again appends every recipe a second
            // time.
            DeskRecipes.add(recipe);
        }
    }

    /**
     * Создает предмет из map (из data.yml).
     * @param map - Map
     * @return предмет, который будет добавлен в RecipeDESK
     */
    private static ItemStack buildItemYmlMap(Map<?, ?> map) {

        // Material names are uppercased; an unknown name makes valueOf throw
        // IllegalArgumentException out of this method.
        Material material = map.get("material") != null ? Material.valueOf(map.get("material").toString().toUpperCase()) : null;

        // name, key, custom and head are cast to String and enchanted to Boolean, so a YAML value
        // of another type throws ClassCastException.
        String name = map.get("name") != null ? (String) map.get("name") : null;

        String key = map.get("key") != null ? (String) map.get("key") : null;

        boolean enchanted = map.get("enchanted") != null ? (boolean) map.get("enchanted") : false;

        String custom = map.get("custom") != null ? (String) map.get("custom") : null;

        String head = map.get("head") != null ? (String) map.get("head") : null;

        MiniMessage miniMessage = MiniMessage.miniMessage();

        List<Component> lore = new ArrayList<>();
        Object loreObj = map.get("lore");
        // Lore must be a list; each non-null entry is parsed as MiniMessage text, so <red>Hot
        // becomes a red line. Any other value leaves the lore empty.
        if (loreObj != null && (loreObj instanceof List)) {
            for (Object loreString : (List<?>) loreObj) {
                if (loreString != null) {
                    lore.add(miniMessage.deserialize(loreString.toString()));
                }
            }
        }

        ItemStack item;

        // head takes priority over custom, and both take priority over the plain fields. In these
        // two cases name, key, enchanted and lore are ignored, and an unknown id yields null.
        if(head != null){
            item = ItemManager.getHeadStack(head);
        }
        else if(custom != null){
            item = ItemManager.getCustomItem(custom);
        }
        else{
            // Without a material the item falls back to stone.
            item = (material != null) ? new ItemStack(material) : new ItemStack(Material.STONE);
            ItemMeta meta = item.getItemMeta();
            if (name != null){meta.setDisplayName(name);}
            if (enchanted){
                // A level-1 enchantment with both flags hidden gives the item the enchanted glow
                // without listing the enchantment or attributes; the true argument lets it apply
                // to any material.
                meta.addEnchant(Enchantment.POWER, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            }
            if (key != null){
                // The same tag name that getCustomItem, getItem and getHeadData read.
                NamespacedKey pdcKey = new NamespacedKey(pl, "key");
                meta.getPersistentDataContainer().set(pdcKey, PersistentDataType.STRING, key);
            }
            if (meta != null){meta.lore(lore);}
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Создает предмет из config (из data.yml).
     * @param config - YamlConfiguration
     * @param id id предмета
     * @return предмет, который будет добавлен в CustomItemsData
     */
    private static ItemStack buildItemYmlConfig(YamlConfiguration config, String id) {

        // Unlike buildItemYmlMap, a missing material falls back to AIR here.
        Material material = config.get("customItems." + id + ".material") != null ? Material.valueOf(config.get("customItems." + id + ".material").toString().toUpperCase()) : null;

        String name = config.get("customItems." + id + ".name") != null ? (String) config.get("customItems." + id + ".name") : null;

        // The section id is always written as the key, so every custom item carries it.
        String key = id;

        boolean enchanted = config.get("customItems." + id + ".enchanted") != null ? (boolean) config.get("customItems." + id + ".enchanted") : false;

        MiniMessage miniMessage = MiniMessage.miniMessage();

        List<Component> lore = new ArrayList<>();
        Object loreObj = config.get("customItems." + id + ".lore");
        if (loreObj != null && (loreObj instanceof List)) {
            for (Object loreString : (List<?>) loreObj) {
                if (loreString != null) {
                    lore.add(miniMessage.deserialize(loreString.toString()));
                }
            }
        }

        ItemStack item;

            item = (material != null) ? new ItemStack(material) : new ItemStack(Material.AIR);
            ItemMeta meta = item.getItemMeta();
            if (name != null){meta.setDisplayName(name);}
            if (enchanted){
                meta.addEnchant(Enchantment.POWER, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            }
            if (key != null){
                NamespacedKey pdcKey = new NamespacedKey(pl, "key");
                meta.getPersistentDataContainer().set(pdcKey, PersistentDataType.STRING, key);
            }
            // Lore is always set, as an empty list when none is configured.
            meta.lore(lore);
            item.setItemMeta(meta);
        return item;
    }

//██████████████████████████████████████████████████████████
//█████████████   работа с Map А     ████████████████████████
//██████████████████████████████████████████████████████████

    /**
     * @param item голова
     * @return HeadData головы {@code item}
     */
    public static HeadData getHeadData(ItemStack item) {

        if (item == null) return null;

        // Only items whose meta is SkullMeta can match; the pattern variable binds it for the key
        // read.
        if (!(item.getItemMeta() instanceof SkullMeta meta)) return null;

        NamespacedKey key = new NamespacedKey(pl, "key");
        String itemKey = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        if (itemKey == null) return null;

        // Linear scan comparing key strings; when names repeat, the first head met in HashMap
        // iteration order is returned.
        for (HeadData headData : ItemManager.HeadsData.values()) {
            if (headData == null || headData.item == null) continue;

            ItemMeta headMeta = headData.item.getItemMeta();
            if (headMeta == null) continue;

            String headKey = headMeta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
            if (headKey != null && headKey.equals(itemKey)) return headData;
        }

        return null;
    }

    /**
     * @param id id предмета
     * @return ItemStack со значением из id {@code id}
     */
    public static ItemStack getCustomItem(String id) {
        if (id == null) return null;

        NamespacedKey pdcKey = new NamespacedKey(pl, "key");

        for (Map.Entry<ItemStack, ItemData> entry : CustomItemsData.entrySet()) {
            ItemStack mapItem = entry.getKey();
            if (mapItem == null || !mapItem.hasItemMeta()) continue;

            ItemMeta meta = mapItem.getItemMeta();
            String key = meta.getPersistentDataContainer().get(pdcKey, PersistentDataType.STRING);

            // Returns a clone so callers can change the item without altering the stored map key.
            if (id.equals(key)) return mapItem.clone();
        }
        return null;
    }

    /**
     * @param item предмет
     * @return ItemData предмета {@code item}
     */
    public static ItemData getItem(ItemStack item) {
        if (item == null) return null;

        // Built-in data is checked first, so any item of a material listed under items, custom or
        // not, gets that material's data; for example, a custom item made of APPLE resolves to the
        // APPLE entry when one exists.
        ItemData data = ItemsData.get(item.getType());
        if (data != null) return data;

        NamespacedKey pdcKey = new NamespacedKey(pl, "key");

        // Without meta there is no id or name to compare, so only built-in materials can match.
        if(!item.hasItemMeta()) return null;

        ItemMeta metaItem = item.getItemMeta();
        String idItem = metaItem.getPersistentDataContainer().get(pdcKey, PersistentDataType.STRING);

        for (Map.Entry<ItemStack, ItemData> entry : CustomItemsData.entrySet()) {
            ItemStack mapItem = entry.getKey();
            if (mapItem == null || !mapItem.hasItemMeta()) continue;

            ItemMeta metaMap = mapItem.getItemMeta();
            String idMap = metaMap.getPersistentDataContainer().get(pdcKey, PersistentDataType.STRING);

            if (idMap != null && idMap.equals(idItem)) return entry.getValue();
            // When either side lacks an id, equal display names also count as a match; for
            // example, an item with no key but the same display name as a custom entry gets that
            // entry's data.
            if ((idMap == null || idItem == null) &&
                    metaMap.hasDisplayName() && metaItem.hasDisplayName() &&
                    metaMap.getDisplayName().equals(metaItem.getDisplayName())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * @param name название головы
     * @return HeadData головы {@code name}
     */
    public static HeadData getHead(String name){
        // Returns null for a name that has no entry.
        if(HeadsData.get(name) != null){
            return HeadsData.get(name);
        }
        return null;
    }

    /**
     * @param name название головы
     * @return ItemStack головы {@code name}
     */
    public static ItemStack getHeadStack(String name){
        if(HeadsData.get(name) != null){
            ItemStack it = HeadsData.get(name).item;
            // Returns a clone so the stored head stays unchanged.
            return it != null ? it.clone() : null;
        }
        return null;
    }

    /**
     * @param item голова
     * @return true если в Map есть такая же голова что и {@code item} иначе false
     */
    public static boolean containsHead(ItemStack item){
        if(item == null) return false;
        for(HeadData value : HeadsData.values()){
            // isSimilar ignores stack size, so a stack of several heads still matches; each stored
            // head must have an item.
            if(value != null && value.item.isSimilar(item)) return true;
        }
        return false;
    }

//██████████████████████████████████████████████████████████
//█████████████   работа с Сериализацией     ███████████████
//█████████████           PackedData          ███████████████
//██████████████████████████████████████████████████████████


    /**
     * Упаковывает предметы, тип и тип блюда {@code displayItems, type, drayType}
     * добавляет их к Map PackedData
     * @return ключ к этим данным
     */
    public static String addPackedItem(ItemStack[] displayItems, String type, DrayType.DishType drayType){
        PackedItem item = new PackedItem(displayItems, type, drayType);
        // Keys are "DRAY:KEY:" plus a 7-digit number in [1000000, 9999999). A number already in
        // PackedData is drawn again, so no earlier PackedItem is overwritten.
        String key;
        do {
            key = "DRAY:KEY:" + ThreadLocalRandom.current().nextInt(1000000, 9999999);
        } while (PackedData.containsKey(key));
        PackedData.put(key,item);
        // isPackedItem looks for this key under an item's keyDray tag.
        return key;
    }
    /**
     * Удаляет данные по ключу {@code key}
     * @param key ключ для удаления
     */
    public static void removePackedItem(String key){
        // Unknown keys are ignored; the database row stays until savePackedMap rewrites the table.
        PackedData.remove(key);
    }

    /**
     * @param key ключ к данным
     * @return Упакованные данные с ключа {@code key}
     */
    public static PackedItem getPackedItem(String key){
        // Returns null when no entry has this key.
        return PackedData.get(key);
    }

    /** Конвертер из PackedItem в base64
     * @param pi PackedItem
     * @return строку в формате base64
     */
    public static String packedItemToBase64(PackedItem pi) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BukkitObjectOutputStream oos = new BukkitObjectOutputStream(baos);

            // The stream holds the item count, then one itemToString string per slot, then type
            // and the dish type's name as UTF strings; base64ToPackedItem reads them back in
            // exactly this order.
            oos.writeInt(pi.displayItems.length);
            for (ItemStack item : pi.displayItems) {
                oos.writeObject(itemString.itemToString(item)); // сериализация базируется на строках предметов generated by itemToString
            }

            // type and drayType must be non-null, and writeUTF limits each string to 65535 encoded
            // bytes.
            oos.writeUTF(pi.type);
            oos.writeUTF(pi.drayType.name);

            // Closing first flushes the stream's buffered block data into baos; reading the bytes
            // before that would lose the end of the data.
            oos.close();

            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Конвертер из base64 в PackedItem
     * @param base64 строка в формате base64
     * @return PackedItem
     */
    public static PackedItem base64ToPackedItem(String base64) {
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught below like any other
            // failure.
            byte[] data = Base64.getDecoder().decode(base64);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            BukkitObjectInputStream ois = new BukkitObjectInputStream(bais);

            int length = ois.readInt();
            ItemStack[] items = new ItemStack[length];

            for (int i = 0; i < length; i++) {
                Object obj = ois.readObject();
                // Both encodings are accepted: strings produced by itemToString and ItemStack
                // objects written directly.
                if (obj instanceof String str) {
                    // generated by ItemToString
                    items[i] = itemString.stringToItem(str);
                } else if (obj instanceof ItemStack item) {
                    // обычный сериализованный ItemStack
                    items[i] = item;
                } else {
                    throw new IOException("Unknown item type: " + obj.getClass());
                }
            }

            String type = ois.readUTF();
            // The dish type is looked up by the stored name, matching what packedItemToBase64
            // writes.
            DrayType.DishType drayType = DrayType.getByName(ois.readUTF());

            ois.close();

            return new PackedItem(items, type, drayType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Сохраняет данные PackedData (ключ, PackedItem) в файл SQLite database
     */
    public static void savePackedMap() {
        try {
            // Reuses the open connection or opens a new one.
            ItemManager.connect();
            // The delete and all inserts run in one transaction, so the table is replaced as a
            // whole on commit. An SQLException before commit rolls it back and turns autocommit
            // on again.
            connection.setAutoCommit(false);

            try (Statement stmt = connection.createStatement()) {
                // Every stored row is removed, so keys dropped by removePackedItem do not survive
                // the save.
                stmt.executeUpdate("DELETE FROM packed_table");
            }

            String insertSql = "INSERT INTO packed_table(key, data) VALUES (?, ?)";
            try (PreparedStatement stmt = connection.prepareStatement(insertSql)) {
                for (Map.Entry<String, PackedItem> entry : PackedData.entrySet()) {
                    String key = entry.getKey();
                    // If encoding fails this is null, which the NOT NULL data column rejects; the
                    // batch then fails and the whole save is rolled back.
                    String base64 = packedItemToBase64(entry.getValue());

                    stmt.setString(1, key);
                    stmt.setString(2, base64);
                    stmt.addBatch();
                }
                // All rows are sent to the database in one batch.
                stmt.executeBatch();
            }

            connection.commit();
            // Restores autocommit for the other methods that share this connection.
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            e.printStackTrace();
            if (connection != null) DishSerializer.rollback(connection);
        }
    }

    /**
     * Проверяет хранится ли {@code item} в Map PackedData
     * @param item предмет
     * @return true если {@code item} хранится в Map PackedData иначе false
     */
    public static Boolean isPackedItem(ItemStack item) {
        if (item == null) return false;

        if(item.getItemMeta() == null) return false;

        // Reads the keyDray tag, not the key tag that the item loaders write.
        String key = item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(pl, "keyDray"), PersistentDataType.STRING);

        if(key == null) return false;

        // Scans the key set; the result equals PackedData.containsKey(key).
        for(String storedKey : PackedData.keySet()){
            if(key.equals(storedKey)) return true;
        }

        return false;
    }

    /**
     * Загружает данные PackedData (ключ, PackedItem) с файла SQLite database
     */
    public static Map<String, PackedItem> loadPackedMap() {
        Map<String, PackedItem> map = new HashMap<>();
        try {
            ItemManager.connect();

            String sql = "SELECT key, data FROM packed_table";
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery(sql)) {

                while (rs.next()) {
                    String key = rs.getString("key");
                    String base64 = rs.getString("data");
                    // Rows whose data fails to decode are left out of the result.
                    PackedItem pi = base64ToPackedItem(base64);
                    if (pi != null) {
                        map.put(key, pi);
                    }
                }
            }
        } catch (SQLException e) {
            // On an SQL error the entries read so far are still returned, which may be an empty
            // map.
            e.printStackTrace();
        }
        return map;
    }

}
