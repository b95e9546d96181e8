/*
 * Drives dishes from player and block events. Each player move goes to
 * DrayRender.knockBackPlayerIfOnBlock. Physics updates are cancelled on blocks that
 * Dish.blockItemsList holds. A main-hand click with a keyDray-tagged item schedules a dish
 * placement, and other clicks destroy or eat a dish found on the clicked block. Every broken block
 * is handed to Dish.destroyDish. The constructor fills the shared static materials list from
 * config.yml and stores the plugin that the keyDray NamespacedKey depends on.
 */
package norneTro.dish;

import norneTro.BlockScheduler;
import norneTro.desk.Desk;
import norneTro.dray.Dray;
import norneTro.dray.DrayRender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class DishListener implements Listener{
    static Plugin plugin;
    YamlConfiguration config;
    public static List<Material> materials = new ArrayList<>();

    public DishListener(Plugin plugin) {
        DishListener.plugin = plugin;
        // The file is read once here, so later edits to config.yml do not reach this listener.
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(),"config.yml"));
        for (String m : config.getStringList("AllowedTypesForADish")) {
            try {
                // Material.valueOf needs the exact enum name: "STONE" resolves, but "stone" throws
                // IllegalArgumentException. Such an entry is logged and skipped, and the remaining
                // entries still load.
                Material mat = Material.valueOf(m);
                materials.add(mat);
            } catch (IllegalArgumentException e) {
                // Выводим в лог ошибку, если тип не найден
                plugin.getLogger().warning("Unknown material: " + m);
            }
        }
    }

    /**
     * Builds a key from world name, material, x, y and z, for example "world:STONE:10:64:-3". Two
     * blocks at one position give different keys once their material differs.
     */
    static String blockToString(Block block) {
        return block.getWorld().getName()+":"+block.getType()+":"+block.getX()+":"+block.getY()+":"+block.getZ();
    }

    //Обработка передвижения игрока
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        //Отталкиваем игрока от блоков
        DrayRender.knockBackPlayerIfOnBlock(player);
    }

    @EventHandler
    public void onTrapdoorPhysics(BlockPhysicsEvent event) {
        // Every physics event scans the whole dish list, and only the first match matters.
        Block block = event.getBlock();
        
        // Проверяем, стоит ли на этом блоке наше блюдо
        for(Dray.BlockItems bi : Dish.blockItemsList){
            if (bi.block.equals(block)) {
                event.setCancelled(true); // Люк не закроется
                return;
            }
        }
    }

    @EventHandler
    public void onRightClickBlock(PlayerInteractEvent event) {
        // Bukkit fires PlayerInteractEvent once per hand, so skipping the off-hand call keeps each
        // click to a single action.
        if (event.getHand() != EquipmentSlot.HAND) return;

        // Получаем блок, по которому был совершен клик
        Block block = event.getClickedBlock();

        // Проверяем, является ли блок подносом или столом
        if (Dray.isDray(block) || Desk.isDesk(block)) {
        } else {
            if (block == null) return;
                // Проверяем, есть ли в руке игрока предмет DRAY:KEY
            String value = null;
            // A dish item is recognised only by a keyDray string whose prefix is DRAY:KEY:, the
            // same tag and prefix that Dray.craftingItem checks.
            if(event.getItem() != null && event.getItem().hasItemMeta()){
                value = event.getItem().getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING);
            }
                if (value != null && value.startsWith("DRAY:KEY:")) {
                    event.setCancelled(true);
                    Player player = event.getPlayer();
                    //Получаем блок по прицелу и проверяем что он не воздух
                    Block target = BlockScheduler.scheduleDish(event);
                    // A null target from BlockScheduler.scheduleDish ends the click with the event
                    // already cancelled, so nothing is placed.
                    if(target==null) return;

                    // Placement runs two server ticks later, and event.getItem() is read when the
                    // task runs, not at click time.
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        Dish.placeDish(target, event.getItem(), player);
                    }, 2L);
                    return;
                }

            //Логика блюда проверяем что у нас блоки
            for(Dray.BlockItems bi : Dish.blockItemsList){
                //Сравниваем блоки по строковому представлению
                if(!blockToString(block).equals(blockToString(bi.block))) continue;

                // Cancelling blocks the vanilla action, and the break below handles only the first
                // dish whose key matches.
                event.setCancelled(true);
                if(event.getAction() == Action.LEFT_CLICK_BLOCK){
                    Dish.destroyDish(bi.block, event.getPlayer());

                }else if(event.getAction() == Action.RIGHT_CLICK_BLOCK){
                    Dish.eatDish(bi.block, event.getPlayer());
                }
                break;
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // No check happens here; Dish.destroyDish receives every broken block together with its
        // player.
        Block block = event.getBlock();
        
        // Если это блок блюда
        Dish.destroyDish(block, event.getPlayer());
    }
}
