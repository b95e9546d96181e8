// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

/** A flat world: below y 64 every block is STONE, the rest AIR until set. */
public class World {
    private final String name;
    private final Map<String, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public BlockData dataAt(int x, int y, int z) {
        BlockData d = blocks.get(x + "," + y + "," + z);
        return d != null ? d : BlockData.of(y < 64 ? Material.STONE : Material.AIR);
    }

    public void setDataAt(int x, int y, int z, BlockData data) { blocks.put(x + "," + y + "," + z, data); }

    /** Every block set so far, by "x,y,z". */
    public Map<String, BlockData> getSetBlocks() { return blocks; }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }
    public void addEntity(Entity e) { entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }

    public List<Player> getPlayers() { return getEntitiesByClass(Player.class); }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e)) out.add(type.cast(e));
        return out;
    }

    public Collection<Entity> getNearbyEntities(Location l, double dx, double dy, double dz) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            Location p = e.getLocation();
            if (Math.abs(p.getX() - l.getX()) <= dx && Math.abs(p.getY() - l.getY()) <= dy && Math.abs(p.getZ() - l.getZ()) <= dz) out.add(e);
        }
        return out;
    }

    public Collection<Player> getNearbyPlayers(Location l, double radius) {
        List<Player> out = new ArrayList<>();
        for (Player p : getPlayers()) if (p.getLocation().distance(l) <= radius) out.add(p);
        return out;
    }

    public <T extends Entity> T spawn(Location l, Class<T> type) { return spawn(l, type, null); }

    /**
     * Only ItemDisplay, ArmorStand and Villager can be spawned here, and any other class throws
     * IllegalArgumentException, whereas Paper can spawn any spawnable entity type.
     */
    public <T extends Entity> T spawn(Location l, Class<T> type, Consumer<? super T> setup) {
        Entity e;
        if (type == ItemDisplay.class) e = new ItemDisplay(l);
        else if (type == ArmorStand.class) e = new ArmorStand(l);
        else if (type == Villager.class) e = new Villager(l);
        else throw new IllegalArgumentException("the stand-in cannot spawn " + type.getSimpleName());
        T t = type.cast(e);
        if (setup != null) setup.accept(t);
        entities.add(e);
        return t;
    }

    /**
     * The item is placed exactly at the given location with no random offset, unlike the server's
     * natural drop, and each drop is printed to standard output.
     */
    public Item dropItemNaturally(Location l, ItemStack stack) {
        Item item = new Item(l, stack.clone());
        entities.add(item);
        String shown = stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()
                ? PlainTextComponentSerializer.plainText().serialize(stack.getItemMeta().displayName()) : "";
        System.out.printf("[drop] %d %s \"%s\" at %.1f %.1f %.1f%n", stack.getAmount(), stack.getType(), shown, l.getX(), l.getY(), l.getZ());
        return item;
    }

    public void playSound(Location l, Sound sound, float volume, float pitch) {
        System.out.printf("[sound] %s at %.1f %.1f %.1f%n", sound, l.getX(), l.getY(), l.getZ());
    }

    /**
     * This overload shows nothing, and so do the count-only and coordinate overloads below,
     * whereas Paper sends the particles to nearby players.
     */
    public <T> void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra, T data) { }
    public void spawnParticle(Particle p, Location l, int count) { }
    /** A spread burst; the only particles the console prints. */
    public void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra) {
        System.out.printf("[particle] %s %d at %.1f %.1f %.1f%n", p, count, l.getX(), l.getY(), l.getZ());
    }
    public void spawnParticle(Particle p, double x, double y, double z, int count, double ox, double oy, double oz, double extra) { }
}
