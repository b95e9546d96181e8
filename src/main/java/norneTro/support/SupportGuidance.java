/*
 * Shows repeating action-bar hints to players who keep looking at a desk or dray block. A
 * one-second timer ray-traces each online player's view and counts the seconds spent on the same
 * block in shared maps. Once the count reaches the configured helpSecond, a per-player task
 * re-sends a hint each second, chosen by the held item, until the player looks away or swaps
 * items. resetPlayer clears a player's state and cancels that task.
 */
package norneTro.support;

import norneTro.Configs;
import norneTro.ItemLibrary;
import norneTro.desk.Desk;
import norneTro.dray.Dray;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

public class SupportGuidance implements Listener {
    static Plugin plugin;
    /**
     * Per-player look state: the block last seen, the seconds counted on it, and the running hint
     * task, with at most one entry per player in each map.
     */
    private static final Map<Player, Block> lookingBlock = new HashMap<>();
    public static final Map<Player, Integer> lookingTime = new HashMap<>();
    private static final Map<Player, BukkitRunnable> activeTasks = new HashMap<>();
    static YamlConfiguration config;

    public SupportGuidance(Plugin plugin) {
        SupportGuidance.plugin = plugin;
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        startCheckingTask();
    }

    private void startCheckingTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    // A miss beyond 8 blocks gives a null result and so resets the player.
                    RayTraceResult result = player.rayTraceBlocks(8.0);
                    Block block = result != null ? result.getHitBlock() : null;
                    Material currentItem = player.getInventory().getItemInMainHand().getType();

                    // The item check runs only while a hint is active, because the || stops at
                    // containsKey, so swapping items before the hint appears does not restart the
                    // count.
                    if (block == null ||
                            (!Desk.isDeskBlock(block) && !Dray.isDrayBlock(block)) ||
                            (activeTasks.containsKey(player) && hasItemChanged(player, currentItem))
                    ) {
                        resetPlayer(player);
                        continue;
                    }

                    // With helpSecond 3, the first tick stores the block with a count of 1, the
                    // next two ticks raise it to 2 and 3, and the hint starts on the third tick.
                    if (block.equals(lookingBlock.get(player))) {
                        int time = lookingTime.getOrDefault(player, 0) + 1;
                        lookingTime.put(player, time);

                        if (time >= config.getInt("helpSecond") && !activeTasks.containsKey(player)) {
                            startRepeatingMessage(player, block);
                        }
                    } else {
                        lookingBlock.put(player, block);
                        // Moving from one desk or dray block to another keeps the existing count
                        // rather than starting again at 1.
                        if (lookingTime.get(player) == null) lookingTime.put(player, 1);
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    private final    Map<Player, Material> lastItem = new HashMap<>();
    /**
     * Stores the current item each time a change is reported; the first call for a player finds no
     * stored item and reports a change.
     */
    private boolean hasItemChanged(Player player, Material currentItem) {
        Material last = lastItem.get(player);
        if (last == null || last != currentItem) {
            lastItem.put(player, currentItem);
            return true; // предмет сменился
        }
        return false; // предмет тот же
    }

    /**
     * For a player with no state, every remove finds nothing and no task is cancelled.
     */
    public static void resetPlayer(Player player) {
        lookingBlock.remove(player);
        lookingTime.remove(player);
        BukkitRunnable task = activeTasks.remove(player);
        if (task != null) task.cancel();
    }

    private void startRepeatingMessage(Player player, Block block) {
        // The hand at the start is the one the hint is for, so its first run sees no change.
        lastItem.put(player, player.getInventory().getItemInMainHand().getType());
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                RayTraceResult hit = player.rayTraceBlocks(8.0);
                // Stopping only drops this task from activeTasks and keeps the look count, so
                // while the player still looks at the block, the main timer starts a fresh hint
                // for the new item on its next pass.
                if (hit == null || !block.equals(hit.getHitBlock()) ||
                        hasItemChanged(player, player.getInventory().getItemInMainHand().getType())
                ) {
                    cancel();
                    activeTasks.remove(player);
                    return;
                }

                if (Desk.isDeskBlock(block)) {
                    sendDeskMessage(player);
                } else if (Dray.isDrayBlock(block)) {
                    sendDrayMessage(player);
                }
            }
        };
        task.runTaskTimer(plugin, 0, 20);
        activeTasks.put(player, task);
    }

    /**
     * Message key by held item: a crusher first, then an empty hand, otherwise any other item.
     */
    private void sendDeskMessage(Player player) {
        if(ItemLibrary.isCrusher(player.getItemInHand()))Configs.sendMiniActionMessage(player, "helpMessageGuidanceDeskCrusher",Map.of());
        else if(player.getItemInHand().getType().isAir())Configs.sendMiniActionMessage(player, "helpMessageGuidanceDesk",Map.of());
        else{
            Configs.sendMiniActionMessage(player, "helpMessageGuidanceDeskItem",Map.of());
        }
    }

    private void sendDrayMessage(Player player) {
        if(ItemLibrary.isCrusher(player.getItemInHand()))Configs.sendMiniActionMessage(player, "helpMessageGuidanceDrayCrusher",Map.of());
        else if(player.getItemInHand().getType().isAir())Configs.sendMiniActionMessage(player, "helpMessageGuidanceDray",Map.of());
        else{
            Configs.sendMiniActionMessage(player, "helpMessageGuidanceDrayItem",Map.of());
        }
    }
}
