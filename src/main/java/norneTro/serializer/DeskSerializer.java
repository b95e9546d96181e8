/*
 * Stores desk records in an SQLite file, database/Desks.db, one row per desk holding its block
 * position, five encoded items and a type. Construction creates the folder, opens the shared
 * connection, makes sure the table exists and loads all rows into Desk.blockItemsList. serialize
 * later writes that list back by replacing the whole table. Desk.plugin must be set before
 * construction, since the folder path comes from it.
 */
package norneTro.serializer;

import norneTro.desk.Desk;
import norneTro.desk.DeskRender;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class DeskSerializer{
    static File dbFile;
    static Connection connection;
    public DeskSerializer(){
        // сохранение в database
        File databaseFolder = new File(Desk.plugin.getDataFolder(), "database");
        if (!databaseFolder.exists()) {
            databaseFolder.mkdirs();
        }
        dbFile = new File(databaseFolder, "Desks.db");

        try {
            connect();
        } catch (SQLException e) {
            // A connection failure is rethrown unchecked, so construction fails instead of going
            // on without storage.
            throw new RuntimeException(e);
        }

        createBlockTable(connection);
        deserialize();
    }

    private static void createBlockTable(Connection connection) {
        // IF NOT EXISTS keeps rows from earlier runs; the id column is never read back.
        String sql = "CREATE TABLE IF NOT EXISTS block_table (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    block TEXT NOT NULL,\n" +
                "    item1 TEXT,\n" +
                "    item2 TEXT,\n" +
                "    item3 TEXT,\n" +
                "    item4 TEXT,\n" +
                "    item5 TEXT,\n" +
                "    type INTEGER NOT NULL\n" +
                ");\n";
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses an open connection; a null or closed one is replaced by a new one for the file's
     * absolute path.
     */
    private static void connect() throws SQLException {
        if (connection != null) {
            // если соединение уже установлено, ничего не делаем
            if (!connection.isClosed()) {
                return;
            }
        }
        String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
        connection = DriverManager.getConnection(url);
    }

    /**
     * Reads two text formats. The current one is 'world;x;y;z': 'world;10;64;-3' splits into 4
     * parts giving x 10, y 64, z -3. The older one has five colon parts, with part 0 the world and
     * parts 2 to 4 the coordinates. Other part counts or an unloaded world give null; a
     * non-numeric coordinate throws NumberFormatException, which propagates out of deserialize.
     */
    private static Block stringToBlock(String blockText){
        String[] parts = blockText.split(";");
        Block block;
        if (parts.length == 4) {
            int x = Integer.parseInt(parts[parts.length - 3]);
            int y = Integer.parseInt(parts[parts.length - 2]);
            int z = Integer.parseInt(parts[parts.length - 1]);

            World w = Bukkit.getServer().getWorld(parts[0]);
            if (w == null) {
                return null;
            }

            block = w.getBlockAt(x, y, z);
        } else {
            // fallback на старый формат
            parts = blockText.split(":");
            if (parts.length != 5) {
                return null;
            }
            String worldName = parts[0];
            int x = Integer.parseInt(parts[2]);
            int y = Integer.parseInt(parts[3]);
            int z = Integer.parseInt(parts[4]);

            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                return null;
            }
            block = world.getBlockAt(x, y, z);
        }
        return block;
    }

    /**
     * Writes the ';' format that stringToBlock reads back, using integer block coordinates.
     */
    public static String blockToString(Block block) {
        Location loc = block.getLocation();
        return loc.getWorld().getName() + ";" + loc.getBlockX() + ";" + loc.getBlockY() + ";" + loc.getBlockZ();
    }
    /**
     * Does a full rewrite: delete all rows, then insert the whole list, in one transaction, so a
     * failed insert leaves the last save in the table.
     */
    public static void serialize() {
        if (connection == null) return;

        // Очистка таблицы
        try (Statement stmt = connection.createStatement()) {
            // Autocommit is turned off before the delete so the delete and the inserts form one
            // transaction.
            connection.setAutoCommit(false);
            stmt.executeUpdate("DELETE FROM block_table;");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String sql = "INSERT INTO block_table (block, item1, item2, item3, item4, item5, type) VALUES (?, ?, ?, ?, ?, ?, ?)";

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (Desk.BlockItems bi : Desk.blockItemsList) {
                ps.setString(1, blockToString(bi.block));
                // Exactly five item columns are written, so bi.items must have at least five
                // entries.
                for (int i = 0; i < 5; i++) {
                    String encoded = itemString.itemToString(bi.items[i]);
                    ps.setString(2 + i, encoded);
                }
                ps.setInt(7, bi.type);
                ps.addBatch();
            }
            ps.executeBatch();
            connection.commit();
            connection.setAutoCommit(true);
            // Displays are removed only after a successful commit.
            DeskRender.removeAllDisplays();
        } catch (SQLException e) {
            e.printStackTrace();
            DishSerializer.rollback(connection);
        }
    }

    public static void deserialize() {
        // Cleared first so the list mirrors the table; rows whose block cannot be resolved are
        // skipped, and because serialize rewrites the whole table from the list, they are gone
        // after the next save.
        Desk.blockItemsList.clear();

        String sql = "SELECT * FROM block_table;";

        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                String blockString = rs.getString("block");
                Block block = stringToBlock(blockString);

                if (block == null) continue;

                ItemStack[] items = new ItemStack[5];
                for (int i = 0; i < 5; i++) {
                    // Columns item1 to item5 fill slots 0 to 4; a null decode becomes an AIR
                    // stack, so no slot is left null.
                    String base64 = rs.getString("item" + (i + 1));
                    items[i] = itemString.stringToItem(base64);
                    if (items[i] == null) {
                        items[i] = new ItemStack(Material.AIR);
                    }
                }

                int type = rs.getInt("type");
                Desk.BlockItems bi = new Desk.BlockItems(block, items, type);
                Desk.blockItemsList.add(bi);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
