/*
 * Keeps Dray.blockItemsList in a SQLite file "Drays.db" inside the plugin's "database" folder,
 * loading it once when the constructor runs and rewriting it whenever serialize is called. The
 * constructor sets the static dbFile and opens the shared static connection, and every other
 * method works through that connection, so the constructor has to run first. getOld reads the
 * block_table columns: with a tasteParticle column it loads rows through deserialize, otherwise it
 * reads the legacy single-column rows through loadOldFormat. Each row stores the block as
 * "world;x;y;z" and its slots as a JSON list of itemString texts. serialize swaps all rows in one
 * transaction and undoes a failed save with DishSerializer.rollback.
 */
package norneTro.serializer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

public class DraySerializer{
    /**
     * Set by the constructor; connect builds the JDBC URL from its absolute path.
     */
    static File dbFile;
    /**
     * One connection shared by all static methods; serialize switches its autocommit off for a
     * save and back on afterwards.
     */
    static Connection connection;
    private static final Gson GSON = new Gson();
    public DraySerializer() {
        File databaseFolder = new File(Dray.plugin.getDataFolder(), "database");
        if (!databaseFolder.exists()) {
            databaseFolder.mkdirs();
        }
        dbFile = new File(databaseFolder,  "Drays.db");
        try {
            // connect must come before getOld, which queries through the connection; if connect
            // throws, getOld is skipped and connection stays null, so serialize later returns
            // without writing.
            connect();
            getOld();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // Creates a connection to #dbfile
    public static void connect() throws SQLException {
        // An open connection is reused, so calling connect again does not open a second one.
        if (connection != null && !connection.isClosed()) {
            return;
        }
        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        connection = DriverManager.getConnection(url);
    }
    /**
     * Legacy layout: each row holds one Base64 text of a Java-serialized StoredDray. IF NOT EXISTS
     * leaves an existing table as it is, so on an empty database this creates the legacy layout,
     * which createTable replaces at the next save.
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
    // create a new table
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
            // A table without a block column is the legacy layout; it is dropped so the CREATE
            // below builds the new one. Its rows were already loaded into memory by loadOldFormat,
            // and serialize writes them back in the new layout.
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
            // IF NOT EXISTS keeps a table that already has the new layout, rows included.
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "world;0;43;-37" splits into 4 parts and gives block (0, 43, -37); "world:0:43:-37"
     * gives one part on ';' and is read by the colon branch. Coordinates that are not numbers
     * throw NumberFormatException to the caller.
     */
    private static Block stringToBlock(String text){
        String[] parts = text.split(";");
        if(parts.length == 4){
            // Correct format
            int x = Integer.parseInt(parts[parts.length - 3]);
            int y = Integer.parseInt(parts[parts.length - 2]);
            int z = Integer.parseInt(parts[parts.length - 1]);
            // A world that the server does not have yields null, and callers skip that row.
            World w = Bukkit.getServer().getWorld(parts[0]);
            if(w == null){
                return null;
            }
            return w.getBlockAt(x, y, z);
        }else{
            // Old format
            parts = text.split(":");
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
     * Writes the semicolon form that stringToBlock reads first, using whole block coordinates,
     * e.g. "world;0;43;-37".
     */
    public static String blockToString(Block block) {
        Location loc = block.getLocation();
        return loc.getWorld().getName() + ";" + loc.getBlockX() + ";" + loc.getBlockY() + ";" + loc.getBlockZ();
    }
    /**
     * Returns null on I/O or class errors; Base64 that does not decode throws, and loadOldFormat
     * catches that around its call and skips the row.
     */
    public static Object base64ToObject(String base64) {
        try {
            byte[] data = Base64.getDecoder().decode(base64);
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
     * Any failure, including a stored object that is not an ItemStack, is printed and gives null.
     */
    public static ItemStack deserializeItem(String base64) {
        try {
            byte[] data = Base64.getDecoder().decode(base64);
            BukkitObjectInputStream ois = new BukkitObjectInputStream(new ByteArrayInputStream(data));
            return (ItemStack) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Each legacy row becomes a BlockItems whose array is sized by type.maxItems and filled with
     * AIR, with the one stored item in slot 0; for example maxItems 3 gives [item, AIR, AIR].
     */
    public static void loadOldFormat() {
        Dray.blockItemsList.clear();
        String sql = "SELECT data FROM block_table;";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                String base64 = rs.getString("data");
                if (base64 == null) continue;
                Dray.StoredDray sd;
                try {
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
                ItemStack[] items = new ItemStack[type.maxItems];
                ItemStack item = deserializeItem(sd.itemsBase64);
                for (int i = 0; i < items.length; i++) {
                    items[i] = new ItemStack(Material.AIR);
                }
                if(item != null) items[0] = item;
                Dray.BlockItems bi = new Dray.BlockItems(block, type, items);
                // Legacy rows carry no particle, so 0 is used.
                bi.tasteParticle = 0;
                Dray.blockItemsList.add(bi);
                // Only this legacy path runs crafting and render updates for each loaded entry;
                // deserialize only fills the list.
                Dray.craftingItem(bi.block, null);
                DrayRender.updateBlockRender(bi);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void getOld(){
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
            // new version
            createTable();
            deserialize();
        } else {
            createOldTable();
            Dray.plugin.getLogger().info("Converting the database...");
            loadOldFormat();
        }
    }

    // Stores everything inside Dray.blockItemsList into the connection
    public static void serialize() {
        // Returns without writing when the constructor never connected.
        if (connection == null) return;
        // Turns a legacy table into the new layout before the DELETE and INSERT below use its
        // columns.
        createTable();
        try (Statement stmt = connection.createStatement()) {
            // Every save deletes all rows and writes the list again as a full snapshot, in one
            // transaction, so a failed save leaves the last one in the table.
            connection.setAutoCommit(false);
            // The DELETE is part of the open transaction; if it fails, rollback undoes it and
            // turns autocommit back on.
            stmt.executeUpdate("DELETE FROM block_table;");
        } catch (SQLException e) {
            e.printStackTrace();
            DishSerializer.rollback(connection);
            return;
        }
        String sql = "INSERT INTO block_table (block, items, drayType, tasteParticle) VALUES (?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            // One row per entry, in list order; ids are assigned again by AUTOINCREMENT on each
            // save.
            for (Dray.BlockItems bi : Dray.blockItemsList) {
                List<String> items = new ArrayList<>();
                for(ItemStack item: bi.items) {
                    // itemToString turns a null slot into AIR, so the stored list has one text per
                    // slot.
                    items.add(itemString.itemToString(item));
                }

                ps.setString(1, blockToString(bi.block));
                ps.setString(2, GSON.toJson(items));
                ps.setString(3, bi.drayType.name);
                ps.setInt(4, bi.tasteParticle);
                ps.addBatch();
            }
            // The batch and the DELETE commit together, so the table holds either the whole new
            // snapshot or the previous one.
            ps.executeBatch();
            connection.commit();
            connection.setAutoCommit(true);
            // Runs only after the commit succeeds; a failed save skips it in the catch.
            DrayRender.removeAllDisplays();

        } catch (SQLException e) {
            e.printStackTrace();
            DishSerializer.rollback(connection);
        }
    }

    /**
     * Rebuilds the list from new-layout rows; each array is as long as the stored JSON list, not
     * type.maxItems.
     */
    public static void deserialize() {
        Dray.blockItemsList.clear();
        String sql = "SELECT * FROM block_table;";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {

            while (rs.next()) {
                Block block = stringToBlock(rs.getString("block"));
                if (block == null) continue;
                List<String> encodedItems = GSON.fromJson(rs.getString("items"), new TypeToken<List<String>>() {}.getType());
                ItemStack[] items = new ItemStack[encodedItems.size()];
                for (int i = 0; i < encodedItems.size(); i++) {
                    items[i] = itemString.stringToItem(encodedItems.get(i));
                    // A slot that cannot be read becomes AIR, so every slot holds an ItemStack.
                    if (items[i] == null) {
                        items[i] = new ItemStack(Material.AIR);
                    }
                }
                // An unknown type name falls back to RESULT, and the row is still kept.
                DrayType.DishType drayType = DrayType.getByName(rs.getString("drayType"));
                Dray.BlockItems bi = new Dray.BlockItems(block, drayType, items);
                bi.tasteParticle = rs.getInt("tasteParticle");
                Dray.blockItemsList.add(bi);
            }
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }
}
