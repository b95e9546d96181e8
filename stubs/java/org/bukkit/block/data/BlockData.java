// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.data.type.TrapDoor;

public class BlockData implements Cloneable {
    private final Material material;

    protected BlockData(Material material) { this.material = material; }

    public static BlockData of(Material m) {
        // Only trapdoors get a typed subclass here.
        return m.name().endsWith("_TRAPDOOR") ? new TrapDoor(m) : new BlockData(m);
    }

    public Material getMaterial() { return material; }

    @Override public BlockData clone() {
        try { return (BlockData) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
