// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A view of one position; the world keeps its type and data. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.dataAt(x, y, z).getMaterial(); }
    public void setType(Material m) { world.setDataAt(x, y, z, BlockData.of(m)); }
    public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }
    /**
     * applyPhysics is ignored and neighbours never update here.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) { world.setDataAt(x, y, z, data.clone()); }
    public Block getRelative(BlockFace f) { return world.getBlockAt(x + f.getModX(), y + f.getModY(), z + f.getModZ()); }

    /** Air, water, fire and thin blocks can be walked through. */
    public boolean isPassable() {
        Material m = getType();
        return m.isAir() || !m.isItem() || m == Material.HEAVY_WEIGHTED_PRESSURE_PLATE;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

    @Override public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}"; }
}
