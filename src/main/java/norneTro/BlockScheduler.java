package norneTro;

import org.bukkit.block.Block;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Finds where a click places a block: the block against the clicked face, if it is air.
 */
public class BlockScheduler {
    /**
     * Returns null when the block against the clicked face is not air; throws if the event has no
     * clicked block.
     */
    public static Block schedule(PlayerInteractEvent event) {
        Block block = event.getClickedBlock().getRelative(event.getBlockFace());
        return block.getType().isAir() ? block : null;
    }

    public static Block scheduleDish(PlayerInteractEvent event) {
        return schedule(event);
    }
}
