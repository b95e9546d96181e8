// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockBreakEvent extends BlockEvent {
    private final Player player;
    private boolean dropItems = true;
    private int exp;

    public BlockBreakEvent(Block block, Player player) { super(block); this.player = player; }

    public Player getPlayer() { return player; }
    public boolean isDropItems() { return dropItems; }
    public void setDropItems(boolean d) { dropItems = d; }
    /**
     * The value is stored but never read here, while Bukkit drops this much experience.
     */
    public void setExpToDrop(int e) { exp = e; }
}
