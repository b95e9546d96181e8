package norneTro.serializer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import norneTro.dish.Dish;
import norneTro.dray.Dray;
import norneTro.dray.DrayRender;
import norneTro.dray.DrayType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;

/**
 * This class is used to convert the Plugin's memory of all the dishes into a SQLite Database file.
 * <p>
 * each Dish Block Item will be serialized into a row of the table "block_table" with the following columns
 * <li> <span style="color:blue">id</span> is generated automatically by the database
 * <li> <span style="color:blue">block</span> is in the format of "world_name;x;y;z"
 * <li> <span style="color:blue">items</span> is a list of items (converted from ItemStack to String by <span style="color:green">itemString</span> class)
 * <li> <span style="color:blue">drayType</span> is the name of a DishType
 * <li> <span style="color:blue">tasteParticle</span> is an integer to store the corresponding particle
 */
public class DishSerializer {
    /**
     * the database file "Dishes.db"
     */
    static File dbFile;
    /**
     * the database Connection to file #dbFile
     */
    static Connection connection;
    /**
     * One shared Gson instance; it holds no per-call state, so reusing it for every row is fine.
     */
    private static final Gson GSON = new Gson();

    /**
     * Main class for DishSerializer
     * <p> Initialize the database connection
     * <p> Start fetching current serialized data
     */
    public DishSerializer() {
        // The folder must exist before SQLite opens the file, because the driver creates the file
        // but not its parent directories.
        File databaseFolder = new File(Dish.plugin.getDataFolder(), "database");
        if (!databaseFolder.exists()) {
            databaseFolder.mkdirs();
        }
        dbFile = new File(databaseFolder, "Dishes.db");
        try {
            connect();
            // getOld() needs the connection from connect(); if connect() throws, nothing is loaded
            // and connection stays null, which serialize() checks for.
            getOld();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * create a connection for #connection var
     */
    public static void connect() throws SQLException {
        // A still-open connection is reused, so calling connect() again after the constructor does
        // not open a second handle to the same file.
        if (connection != null && !connection.isClosed()) {
            return;
        }
        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        connection = DriverManager.getConnection(url);
    }

    /**
     * create a default table #"block_table"
     */
    public static void createTable() {
        try (Statement stmt = connection.createStatement()) {
            boolean hasBlockColumn = false;
            boolean tableExists = false;
            try (ResultSet rs = stmt.executeQuery("PRAGMA table_info(block_table);")) {
                while (rs.next()) {
                    tableExists = true;
                    String columnName = rs.getString("name");
                    if ("block".equalsIgnoreCase(columnName)) {
                        hasBlockColumn = true;
                    }
                }
            }
            // A block_table with no "block" column is the old single "data" column layout. It is
            // dropped so the CREATE below, which is a no-op on an existing table, can build the
            // new columns. Old rows are lost here, so they must already be loaded into memory
            // first.
            if (tableExists && !hasBlockColumn) {
                stmt.executeUpdate("DROP TABLE IF EXISTS block_table;");
            }
            String sql = """
                    CREATE TABLE IF NOT EXISTS block_table (
                        id INTEGER PRIMARY KEY AUTOINCREMENT,
                        block TEXT NOT NULL,
                        items TEXT NOT NULL,
                        drayType TEXT NOT NULL,
                        tasteParticle INTEGER NOT NULL
                    );
                    """;
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Old table used for backward compatibility with the old data format
     */
    public static void createOldTable() {
        String sql = """
                CREATE TABLE IF NOT EXISTS block_table (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    data TEXT NOT NULL
                );
                """;
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * convert string to block; accepts both the "world;x;y;z" and the old "world:x:y:z" format
     */
    private static Block stringToBlock(String text){
        // "world;10;64;-5" splits into 4 parts. A world name that contains ';' gives more parts
        // and falls through to the ':' branch, where it returns null.
        String[] parts = text.split(";");
        if(parts.length == 4){
            // Correct format
            int x = Integer.parseInt(parts[parts.length - 3]);
            int y = Integer.parseInt(parts[parts.length - 2]);
            int z = Integer.parseInt(parts[parts.length - 1]);
            World w = Bukkit.getServer().getWorld(parts[0]);
            // Rows whose world is not loaded return null, and callers skip them. On the next
            // serialize() the table is rewritten from memory, so those rows are dropped.
            if(w == null){
                return null;
            }
            return w.getBlockAt(x, y, z);
        }else{
            // Old format
            parts = text.split(":");
            // Old entries look like "world:10:64:-5". Any other part count is treated as
            // unreadable.
            if (parts.length != 4) {
                return null;
            }
            String worldName = parts[0];
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);

            World world = Bukkit.getWorld(worldName);
            if(world == null){
                return null;
            }
            return world.getBlockAt(x, y, z);
        }
    }
    /**
     * Convert Block into a String of location, the format of the form is
     * <pre>
     *     "world_name;x;y;z"
     * </pre>
     * <p>
     * example:
     * <pre>"world;0;43;-37"</pre>
     */
    public static String blockToString(Block block) {
        Location loc = block.getLocation();
        return loc.getWorld().getName() + ";" + loc.getBlockX() + ";" + loc.getBlockY() + ";" + loc.getBlockZ();
    }

    /**
     * convert base64 String back to Object
     */
    public static Object base64ToObject(String base64) {
        try {
            byte[] data = Base64.getDecoder().decode(base64);
            // This reads plain Java serialization, which is only used for the old data column. The
            // stream is not closed if readObject throws.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object o = ois.readObject();
            ois.close();
            return o;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * convert Base64 into ItemStack object
     */
    public static ItemStack deserializeItem(String base64) {
        try {
            byte[] data = Base64.getDecoder().decode(base64);
            BukkitObjectInputStream ois = new BukkitObjectInputStream(new ByteArrayInputStream(data));
            // BukkitObjectInputStream is required because ItemStack is written through Bukkit's
            // ConfigurationSerializable support, not plain Java serialization.
            return (ItemStack) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Read existing data from the old table format and convert them into Dish.blockItemsList
     */
    public static void loadOldFormat() {
        // The list is cleared first so a reload replaces the in-memory state instead of appending
        // duplicates.
        Dish.blockItemsList.clear();
        String sql = "SELECT data FROM block_table;";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                String base64 = rs.getString("data");
                if (base64 == null) continue;
                Dray.StoredDray sd;
                try {
                    // The cast is inside its own try so that one row of the wrong class is skipped
                    // instead of ending the whole load.
                    sd = (Dray.StoredDray) base64ToObject(base64);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                if (sd == null) continue;
                Block block = stringToBlock(sd.location);
                if(block == null) continue;
                DrayType.DishType type = DrayType.getByName(sd.drayType);
                if(type == null) continue;
                // The old format stored a single item. The array is sized to the type's maxItems,
                // filled with AIR, and the stored item goes in slot 0.
                ItemStack[] items = new ItemStack[type.maxItems];
                ItemStack item = deserializeItem(sd.itemsBase64);
                for (int i = 0; i < items.length; i++) {
                    items[i] = new ItemStack(Material.AIR);
                }
                if(item != null) items[0] = item;
                Dray.BlockItems bi = new Dray.BlockItems(block, type, items);
                // The old format had no particle, so 0 is used as the default.
                bi.tasteParticle = 0;
                Dish.blockItemsList.add(bi);
                // The recipe is re-checked and the render rebuilt for each migrated block, because
                // these entries never went through the normal placement path.
                Dish.craftingItem(bi.block);
                DrayRender.updateBlockRender(bi);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check which table format the database uses and load its data accordingly
     */
    public static void getOld() {
        Dish.blockItemsList.clear();
        boolean hasTasteParticle = false;
        try (Statement stmt = connection.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("PRAGMA table_info(block_table);")) {
                while (rs.next()) {
                    String columnName = rs.getString("name");
                    if ("tasteParticle".equalsIgnoreCase(columnName)) {
                        hasTasteParticle = true;
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (hasTasteParticle) {
            // new version, load from newTable
            createTable();
            deserialize();
        } else {
            // old version, load from oldTable
            createOldTable();
            Dish.plugin.getLogger().info("Converting the database...");
            // Migrated data stays only in memory until serialize() runs. That call drops the old
            // table and writes the new layout.
            loadOldFormat();
        }
    }

    /**
     * <p> convert the Dish.blockItemsList & update the database
     */
    public static void serialize() {
        if(connection == null) return;
        // createTable() must run before the DELETE so that an old-layout table is replaced first.
        // Otherwise the INSERT below would name columns that do not exist.
        createTable();
        try (Statement stmt = connection.createStatement()) {
            // The table is a full snapshot of blockItemsList: every save deletes all rows and
            // rewrites them in one transaction, so a failure during the insert loop rolls the
            // delete back and the table keeps the last save.
            connection.setAutoCommit(false);
            stmt.executeUpdate("DELETE FROM block_table;");
        } catch (SQLException e) {
            e.printStackTrace();
            rollback(connection);
            return;
        }
        String sql = "INSERT INTO block_table (block, items, drayType, tasteParticle) VALUES (?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (Dray.BlockItems bi : Dish.blockItemsList) {
                List<String> items = new ArrayList<>();
                for(ItemStack item: bi.items) {
                    // Each slot becomes "MATERIAL;base64meta", and itemToString turns a null slot
                    // into AIR. For example, 3 slots are stored as a JSON array of 3 strings.
                    items.add(itemString.itemToString(item));
                }
                ps.setString(1, blockToString(bi.block));
                ps.setString(2, GSON.toJson(items));
                // bi.drayType must not be null here, or this throws and none of the batch is
                // written.
                ps.setString(3, bi.drayType.name);
                ps.setInt(4, bi.tasteParticle);
                ps.addBatch();
            }
            ps.executeBatch();
            connection.commit();
            connection.setAutoCommit(true);
            // Displays are removed only after a successful write, since serialize is expected to
            // run at shutdown.
            DrayRender.removeAllDisplays();

        } catch (SQLException e) {
            e.printStackTrace();
            rollback(connection);
        }
    }

    /**
     * Rolls back a save that failed half-way, so the table keeps the last whole save, and turns
     * autocommit back on.
     */
    public static void rollback(Connection connection) {
        try {
            connection.rollback();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p> Load the string from database and change them into Dish.blockItemsList
     * <p> called by #getOld
     */
    public static void deserialize() {
        Dish.blockItemsList.clear();
        String sql = "SELECT * FROM block_table;";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {

            while (rs.next()) {
                Block block = stringToBlock(rs.getString("block"));
                if (block == null) continue;
                // This throws if the items column holds a JSON null, because encodedItems would be
                // null. The array length follows the stored list, not the type's maxItems.
                List<String> encodedItems = GSON.fromJson(rs.getString("items"), new TypeToken<List<String>>() {}.getType());
                ItemStack[] items = new ItemStack[encodedItems.size()];
                for (int i = 0; i < encodedItems.size(); i++) {
                    items[i] = itemString.stringToItem(encodedItems.get(i));
                    if (items[i] == null) {
                        items[i] = new ItemStack(Material.AIR);
                    }
                }
                // An unknown type name falls back to RESULT, so the row is still added.
                DrayType.DishType drayType = DrayType.getByName(rs.getString("drayType"));
                Dray.BlockItems bi = new Dray.BlockItems(block, drayType, items);
                bi.tasteParticle = rs.getInt("tasteParticle");
                Dish.blockItemsList.add(bi);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
