/*
 * Handles player moves, right-clicks and block breaks. A right-click with the desk item places a
 * heavy weighted pressure plate in the free block before the clicked face and registers it as a
 * desk. A right-click on an existing desk is cancelled and dispatched by held item and sneaking.
 * Breaking a desk suppresses the vanilla drops and experience.
 */
package norneTro.desk;

import norneTro.BlockScheduler;
import norneTro.ItemLibrary;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Places desks and routes clicks, breaking and moving to Desk and DeskRender, as DrayListener does
 * for trays.
 */
public class DeskListener implements Listener {
    static Plugin plugin;
    /**
     * These are template items, compared by isSimilar and fetched once when the listener is built.
     */
    static ItemStack crusher;
    public static ItemStack desk;

    public DeskListener(Plugin plugin) {
        DeskListener.plugin = plugin;
        crusher = ItemLibrary.getCrusher();
        desk = ItemLibrary.getDesk();
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Called for every move of every player; DeskRender decides whether the player is pushed.
        DeskRender.knockBackPlayerIfOnBlock(event.getPlayer());
    }

    @EventHandler
    public void onRightClickBlock(PlayerInteractEvent event) {
        // The interact event also fires for the off hand, so ignoring it keeps one click from
        // acting twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null) return;
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Предмет доски ставит новую доску на блок перед кликнутой стороной
        if (item != null && item.isSimilar(desk)) {
            event.setCancelled(true);
            Block target = BlockScheduler.schedule(event);
            if (target == null) return;
            target.setType(Material.HEAVY_WEIGHTED_PRESSURE_PLATE);
            Desk.newDesk(target, player, item);
            return;
        }

        if (!Desk.isDeskBlock(block)) return;
        event.setCancelled(true);
        // The order of checks decides the action: crusher crafts, then sneaking takes an item
        // back, then any other held item is added, then an empty hand eats. For example, sneaking
        // with the crusher still crafts.
        if (item != null && item.isSimilar(crusher)) {
            Desk.craftingItem(block, player);
        } else if (player.isSneaking()) {
            Desk.dropItem(block, player);
        } else if (item != null) {
            Desk.addItem(block, player, item);
        } else {
            Desk.eatItem(block, player);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (Desk.destroyDesk(event.getBlock(), event.getPlayer())) {
            // Only blocks that destroyDesk reports as desks lose their drops; other blocks break
            // normally.
            event.setDropItems(false);
            event.setExpToDrop(0);
        }
    }
}
