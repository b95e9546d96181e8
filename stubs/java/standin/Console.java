// Stand-in of the Paper server (stubs/): a console that plays the server's part for the plug-in; not the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Loads the plug-in named by plugin.yml, enables it, then reads one action a line from standard
 * input and does what the server does for it; time passes only with "tick". The working directory
 * is the server folder.
 */
public class Console {
    private final Server server = new Server();
    private final World world = server.getWorlds().get(0);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new ConsoleCommandSender();
    private JavaPlugin plugin;
    private Player player;
    private Releases releases;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Console c = new Console();
        c.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.strip().equals("stop")) break;
            try {
                c.handle(line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
            }
        }
        c.stop();
        System.exit(0);
    }

    private void start() throws Exception {
        Bukkit.setServer(server);
        // The world is kept in world.txt across starts: one set block a line, "x,y,z MATERIAL [open]".
        File saved = new File("world.txt");
        if (saved.isFile()) {
            for (String line : java.nio.file.Files.readAllLines(saved.toPath())) {
                String[] p = line.split(" ");
                BlockData data = BlockData.of(Material.valueOf(p[1]));
                if (data instanceof TrapDoor t) t.setOpen(p.length > 2);
                String[] xyz = p[0].split(",");
                world.setDataAt(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]), data);
            }
        }
        PluginDescriptionFile desc = new PluginDescriptionFile(Console.class.getClassLoader().getResourceAsStream("plugin.yml"));
        File dataFolder = new File("plugins", desc.getName());
        // The update check asks the local releases stand-in, never the public address.
        releases = new Releases(new File("releases"));
        File configFile = new File(dataFolder, "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        config.set("updateApiUrl", System.getProperty("standin.releases", releases.address()));
        config.save(configFile);

        plugin = (JavaPlugin) Class.forName(desc.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, desc, dataFolder);
        server.getLogger().info("Enabling " + desc.getName() + " v" + desc.getVersion());
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            System.out.println("[SEVERE] Error occurred while enabling " + desc.getName());
            e.printStackTrace(System.out);
        }
    }

    private void stop() throws Exception {
        server.getLogger().info("Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } catch (RuntimeException e) {
            System.out.println("[SEVERE] Error occurred while disabling " + plugin.getName());
            e.printStackTrace(System.out);
        }
        server.getScheduler().cancelTasks();
        server.getScheduler().waitForAsyncTasks();
        releases.stop();
        StringBuilder blocks = new StringBuilder();
        // Only set blocks are written here, so entities such as villagers and dropped items are
        // gone after a restart, unlike a saved server world.
        world.getSetBlocks().forEach((xyz, data) -> blocks.append(xyz).append(' ').append(data.getMaterial())
                .append(data instanceof TrapDoor t && t.isOpen() ? " open\n" : "\n"));
        java.nio.file.Files.writeString(new File("world.txt").toPath(), blocks);
        new File("players").mkdirs();
        // Only the inventory contents of each player are saved, where the server also keeps
        // health, location and the rest of the player data.
        for (Player p : players.values()) {
            try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(new FileOutputStream(new File("players", p.getName() + ".dat")))) {
                out.writeObject(p.getInventory().getContents());
            }
        }
        server.getLogger().info("Server stopped");
    }

    private <T extends Event> T call(T event) { return server.getPluginManager().callEvent(event); }

    private Block block(String[] a) { return world.getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])); }

    private void handle(String line) {
        String[] a = line.strip().split("\\s+");
        PlayerInventory inv = player == null ? null : player.getInventory();
        switch (a[0]) {
            case "join" -> join(a[1]);
            case "as" -> player = players.get(a[1]);
            case "give" -> inv.addItem(new ItemStack(Material.valueOf(a[1].toUpperCase()), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            case "hold" -> inv.setHeldItemSlot(Integer.parseInt(a[1]));
            case "sneak" -> player.setSneaking(a[1].equals("on"));
            case "mode" -> player.setGameMode(GameMode.valueOf(a[1].toUpperCase()));
            case "food" -> player.setFoodLevel(Integer.parseInt(a[1]));
            case "set" -> block(a).setType(Material.valueOf(a[4].toUpperCase()));
            case "right", "left" -> call(new PlayerInteractEvent(player, a[0].equals("right") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK,
                    inv.getItemInMainHand(), block(a), a.length > 4 ? BlockFace.valueOf(a[4].toUpperCase()) : BlockFace.UP, EquipmentSlot.HAND));
            case "break" -> breakBlock(block(a));
            case "look" -> look(block(a));
            case "move" -> {
                Location to = player.getLocation();
                to.setX(Double.parseDouble(a[1]));
                to.setY(Double.parseDouble(a[2]));
                to.setZ(Double.parseDouble(a[3]));
                if (!call(new PlayerMoveEvent(player, player.getLocation(), to)).isCancelled()) player.teleport(to);
            }
            case "explode" -> explode(block(a), Integer.parseInt(a[4]));
            case "push" -> {
                Block b = block(a);
                BlockFace face = BlockFace.valueOf(a[4].toUpperCase());
                if (!call(new BlockPistonExtendEvent(b, new ArrayList<>(List.of(b)), face)).isCancelled()) {
                    // Moves just this one block a step toward the face, with no piston block and
                    // no chain of pushed blocks as the server would move.
                    b.getRelative(face).setBlockData(b.getBlockData(), false);
                    b.setType(Material.AIR);
                }
            }
            case "villager" -> world.spawn(block(a).getLocation().add(0.5, 0, 0.5), Villager.class, v -> {
                // Every villager gets this one fixed trade, 20 wheat for an emerald, in place of
                // trades drawn from a profession.
                MerchantRecipe r = new MerchantRecipe(new ItemStack(Material.EMERALD), 12);
                r.addIngredient(new ItemStack(Material.WHEAT, 20));
                v.setRecipes(List.of(r));
            });
            case "trade" -> trade();
            case "close" -> {
                call(new InventoryCloseEvent(player));
                player.closeView();
            }
            case "pick" -> {
                int slot = Integer.parseInt(a[1]);
                player.setItemOnCursor(inv.getItem(slot));
                inv.setItem(slot, null);
            }
            case "click" -> {
                int slot = Integer.parseInt(a[1]);
                if (!call(new InventoryClickEvent(player, slot)).isCancelled()) {
                    ItemStack s = inv.getItem(slot);
                    inv.setItem(slot, player.getItemOnCursor());
                    player.setItemOnCursor(s);
                }
            }
            case "console" -> command(console, line.strip().substring("console".length()).strip());
            case "tab" -> tab(line.substring(line.indexOf('/')));
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                // Time passes only here, one scheduler tick per step, with no clock running twenty
                // ticks a second as on the server.
                for (int i = 0; i < n; i++) server.getScheduler().tick();
            }
            case "inv" -> {
                for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null) System.out.println("[inv] " + i + ": " + describe(inv.getItem(i)));
                if (player.getItemOnCursor() != null) System.out.println("[inv] cursor: " + describe(player.getItemOnCursor()));
            }
            case "status" -> System.out.printf("[status] food %d saturation %.1f health %.1f exp %d effects %s fire %d at %.2f %.2f %.2f vehicle %s%n",
                    player.getFoodLevel(), player.getSaturation(), player.getHealth(), player.getTotalExperience(), player.getActivePotionEffects(),
                    player.getFireTicks(), player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ(),
                    player.getVehicle() == null ? "none" : player.getVehicle().describe());
            case "block" -> {
                Block b = block(a);
                System.out.println("[block] " + a[1] + " " + a[2] + " " + a[3] + " " + b.getType()
                        + (b.getBlockData() instanceof TrapDoor t ? " open=" + t.isOpen() : ""));
            }
            case "entities" -> {
                for (Entity e : world.getEntities()) {
                    Location l = e.getLocation();
                    System.out.printf("[entity] %s at %.2f %.2f %.2f%n", e.describe(), l.getX(), l.getY(), l.getZ());
                }
            }
            default -> {
                if (a[0].startsWith("/")) command(player, line.strip());
                else System.out.println("[error] unknown action " + a[0]);
            }
        }
    }

    /**
     * No join event is fired, unlike the server's PlayerJoinEvent, and only the inventory is
     * restored from players/NAME.dat.
     */
    private void join(String name) {
        Player p = new Player(name, new Location(world, 0.5, 64, 0.5));
        File saved = new File("players", name + ".dat");
        if (saved.isFile()) {
            try (BukkitObjectInputStream in = new BukkitObjectInputStream(new FileInputStream(saved))) {
                ItemStack[] contents = (ItemStack[]) in.readObject();
                for (int i = 0; i < contents.length; i++) p.getInventory().setItem(i, contents[i]);
            } catch (Exception e) {
                System.out.println("[WARNING] Could not load the inventory of " + name + ": " + e);
            }
        }
        world.addEntity(p);
        players.put(name, p);
        player = p;
        server.getLogger().info(name + " joined the game");
    }

    private void breakBlock(Block b) {
        BlockBreakEvent e = call(new BlockBreakEvent(b, player));
        if (e.isCancelled()) return;
        Material m = b.getType();
        b.setType(Material.AIR);
        // Drops one item of the broken block's own material whenever drops are allowed, ignoring
        // the tool, game mode and loot rules the server applies.
        if (e.isDropItems() && !m.isAir()) world.dropItemNaturally(b.getLocation().add(0.5, 0.5, 0.5), new ItemStack(m));
    }

    private void look(Block b) {
        Location eye = player.getEyeLocation();
        double dx = b.getX() + 0.5 - eye.getX(), dy = b.getY() + 0.5 - eye.getY(), dz = b.getZ() + 0.5 - eye.getZ();
        Location l = player.getLocation();
        l.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
        l.setPitch((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        player.teleport(l);
    }

    private void explode(Block center, int r) {
        List<Block> blocks = new ArrayList<>();
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            Block b = world.getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z);
            // Keeps every non-air block inside a sphere by squared distance, e.g. r=1 keeps the
            // centre and its six face neighbours, seven cells, not the server's ray-based blast.
            if (x * x + y * y + z * z <= r * r && !b.getType().isAir()) blocks.add(b);
        }
        EntityExplodeEvent e = call(new EntityExplodeEvent(center.getLocation(), blocks));
        if (!e.isCancelled()) for (Block b : e.blockList()) b.setType(Material.AIR);
    }

    private void trade() {
        // Takes the nearest villager at any distance, where the server needs the player to click
        // one within reach.
        Villager v = world.getEntitiesByClass(Villager.class).stream()
                .min(Comparator.comparingDouble(x -> x.getLocation().distance(player.getLocation()))).orElse(null);
        if (v == null) {
            System.out.println("[error] no villager");
            return;
        }
        if (call(new PlayerInteractEntityEvent(player, v)).isCancelled()) return;
        player.openView(new Inventory(InventoryType.MERCHANT, 3));
        for (MerchantRecipe r : v.getRecipes()) {
            StringJoiner in = new StringJoiner(" + ");
            for (ItemStack s : r.getIngredients()) in.add(describe(s));
            System.out.println("[trade] " + in + " -> " + describe(r.getResult()));
        }
    }

    private PluginCommand commandFor(String label) {
        PluginCommand c = plugin.getCommand(label);
        if (c == null) System.out.println("[error] unknown command " + label);
        return c;
    }

    private void command(CommandSender sender, String text) {
        String[] parts = text.substring(1).split("\\s+");
        PluginCommand c = commandFor(parts[0]);
        if (c == null) return;
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        // The executor runs without the server's permission check first, and an exception reaches
        // main's error line instead of the server's internal-error message.
        if (!c.getExecutor().onCommand(sender, c, parts[0], args)) {
            // The usage text goes out as one message with <command> left as written; the server
            // puts in the label and sends each line apart.
            sender.sendMessage(Component.text(plugin.getDescription().getCommands().getString(parts[0] + ".usage", "/" + parts[0])));
        }
    }

    private void tab(String text) {
        String[] parts = text.substring(1).split(" ", -1);
        PluginCommand c = commandFor(parts[0]);
        if (c == null) return;
        List<String> out = c.getTabCompleter().onTabComplete(player, c, parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
        System.out.println("[tab] " + String.join(", ", out));
    }

    /** Amount, material, plain name, lore and persistent keys of a stack. */
    static String describe(ItemStack s) {
        StringBuilder b = new StringBuilder(s.getAmount() + " " + s.getType());
        ItemMeta m = s.getItemMeta();
        if (m == null) return b.toString();
        b.append(" \"").append(m.hasDisplayName() ? plain(m.displayName()) : "").append('"');
        if (m.hasLore()) {
            StringJoiner lore = new StringJoiner(" | ", " lore=[", "]");
            for (Component c : m.lore()) lore.add(plain(c));
            b.append(lore);
        }
        if (!m.getPersistentDataContainer().isEmpty()) b.append(" keys=").append(m.getPersistentDataContainer().values());
        return b.toString();
    }

    private static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }
}
