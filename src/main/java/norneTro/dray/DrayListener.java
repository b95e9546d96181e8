/*
 * Handles server events around dray blocks: placing a dray from the dray item, using a placed dray
 * with items or the crusher, and guarding drays against breaking, physics updates, explosions and
 * pistons. Every handler checks placed drays against the shared Dray.blockItemsList. The
 * constructor loads the item templates from ItemLibrary, so it must run before any interaction
 * event arrives. Changes to a dray's contents go to Dray, and display updates go to DrayRender.
 * Player movement is passed to DrayRender for knock-back.
 */
package norneTro.dray;

import norneTro.BlockScheduler;
import norneTro.Configs;
import norneTro.ItemLibrary;
import norneTro.support.SupportGuidance;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class DrayListener implements Listener {

    /**
     * The constructor sets these. The item templates are compared with isSimilar, so the stack
     * amount never affects a match.
     */
    static Plugin plugin;
    static ItemStack crusher;
    static ItemStack dray;

    public DrayListener(Plugin plugin) {
        DrayListener.plugin = plugin;
        crusher = ItemLibrary.getCrusher();
        dray = ItemLibrary.getDray();
    }

    /**
     * Builds a key from the world name, material and block coordinates, such as
     * world:OAK_TRAPDOOR:10:64:-3. Two blocks match only when all five parts agree.
     */
    static String blockToString(Block b) {
        return b.getWorld().getName() + ":" + b.getType() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player p = event.getPlayer();
        // This runs on every move event, so DrayRender's check runs very often and returns early
        // when knock-back is turned off in config.
        DrayRender.knockBackPlayerIfOnBlock(p);
    }

    @EventHandler
    public void onTrapdoorPhysics(BlockPhysicsEvent event) {
        Block b = event.getBlock();
        // Cancels physics only for an exactly matching registered block; neighbouring blocks are
        // handled in onBlockPhysics.
        for (Dray.BlockItems bi : Dray.blockItemsList) {
            if (!bi.block.equals(b)) continue;
            event.setCancelled(true);
            break;
        }
    }

    @EventHandler
    public void onRightClickBlock(PlayerInteractEvent event) {
        // Acts only for the main hand, because the interact event also fires for the off hand and
        // would otherwise be handled twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null) return;

        if (event.getItem() != null && event.getItem().isSimilar(dray)) {
            event.setCancelled(true);
            // BlockScheduler picks the block to place into from the event; null means nothing is
            // placed.
            Block target = BlockScheduler.schedule(event);
            if (target == null) return;
            target.setType(Material.OAK_TRAPDOOR);
            Dray.newDray(target, event.getPlayer(), event.getItem());
            return;
        }

        for (Dray.BlockItems bi : Dray.blockItemsList) {
            if (blockToString(block).equals(blockToString(bi.block))) {
                event.setCancelled(true);

                // Closes a trapdoor that sits one block above the clicked dray, with physics
                // applied, so the click never leaves it open.
                Block trapblock = block.getLocation().add(0, 1, 0).getBlock();
                if (trapblock.getBlockData() instanceof TrapDoor) {
                    TrapDoor d = (TrapDoor) trapblock.getBlockData();
                    d.setOpen(false);
                    trapblock.setBlockData(d, true);
                }

                if (event.getItem() != null && event.getItem().isSimilar(crusher)) {
                    if (event.getPlayer().isSneaking()) {
                        // Shift-click with the crusher moves the dray to its next type, cleans up,
                        // rerenders and sends a message. The loop then continues with later
                        // entries instead of returning.
                        bi.nextType();
                        Dray.cleanupAfterTypeChange(bi);
                        DrayRender.updateBlockRender(bi);
                        SupportGuidance.resetPlayer(event.getPlayer());
                        SupportGuidance.lookingTime.put(event.getPlayer(), -3);
                        Configs.sendMiniActionMessage(event.getPlayer(),
                                "drayTypeChanged",
                                Map.of("value", bi.drayType.displayName));
                        continue;
                    } else {
                        // A plain click with the crusher crafts from the dray's contents and ends
                        // handling.
                        Dray.craftingItem(block, event.getPlayer());
                        return;
                    }
                }

                // Without the crusher, sneaking drops an item and holding any other item adds it.
                // An empty hand without sneaking only closes the trapdoor.
                if (event.getPlayer().isSneaking()) {
                    Dray.dropItem(block, event.getPlayer());
                    return;
                }

                if (event.getItem() != null) {
                    Dray.addItem(block, event.getPlayer(), event.getItem());
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        Player p = e.getPlayer();
        // destroyDray reports whether b was a dray; drops and experience are suppressed only in
        // that case.
        if (Dray.destroyDray(b, p)) {
            e.setDropItems(false);
            e.setExpToDrop(0);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPhysics(BlockPhysicsEvent event) {
        Block aboveBlock, b = event.getBlock();

        // Runs at highest priority. Physics is cancelled on the dray itself and on the block
        // directly below a dray.
        if (Dray.isDray(b)) {
            event.setCancelled(true);
            return;
        }

        aboveBlock = b.getLocation().add(0, 1, 0).getBlock();
        if (Dray.isDray(aboveBlock)) {
            event.setCancelled(true);
            return;
        }

        // One block down, covering the block sitting on top of a dray.
        Block belowBlock = b.getLocation().add(0, -1, 0).getBlock();
        if (Dray.isDray(belowBlock)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockExplode(BlockExplodeEvent event) {
        // Dray blocks are taken out of the blast list so the explosion leaves them in place.
        // destroyDray then removes each one with no player.
        event.blockList().removeIf(block -> {
            if (Dray.isDray(block)) {
                Dray.destroyDray(block, null);
                return true;
            }
            return false;
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Same handling as block explosions: drays are removed from the blast list and destroyed
        // without a player.
        event.blockList().removeIf(block -> {
            if (Dray.isDray(block)) {
                Dray.destroyDray(block, null);
                return true;
            }
            return false;
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPistonExtend(BlockPistonExtendEvent event) {

        // If any pushed block is a dray, the whole piston move is cancelled.
        for (Block b : event.getBlocks()) {
            if (Dray.isDray(b)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        for (Block b : event.getBlocks()) {
            // A retracting piston pulling a dray is cancelled the same way.
            if (Dray.isDray(b)) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
