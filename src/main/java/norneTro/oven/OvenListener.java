/*
 * Routes each interaction that carries an item: a clock on a lit smoker shows its progress and
 * cancels the event, then newOvenDish receives the item.
 */
package norneTro.oven;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;

public class OvenListener implements Listener {
    static Plugin plugin;
    public OvenListener(Plugin pl){
        plugin = pl;

    }
    @EventHandler
    public void onRightClickBlock(PlayerInteractEvent event){
        if(event.getItem()==null) return;
        if(event.getItem().getType()== Material.CLOCK&& event.getClickedBlock()!=null&& Oven.isOven(event.getClickedBlock())){
            Oven.getTime(event.getClickedBlock(), event.getPlayer());
            event.setCancelled(true);

        }
        // Reached for clock clicks too; the clock is not in newOvenDish's allowed list, so it
        // returns early there.
        Oven.newOvenDish(event.getItem(),event.getClickedBlock(),event.getPlayer(), event);
    }
}
