// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonExtendEvent extends BlockEvent {
    private final List<Block> blocks;
    private final BlockFace direction;

    public BlockPistonExtendEvent(Block piston, List<Block> blocks, BlockFace direction) { super(piston); this.blocks = blocks; this.direction = direction; }

    /**
     * This gives back the list passed in, while Bukkit returns an immutable list.
     */
    public List<Block> getBlocks() { return blocks; }
    public BlockFace getDirection() { return direction; }
}
