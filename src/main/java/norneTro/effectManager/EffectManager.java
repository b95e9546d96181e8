/*
 * Plays short visual effects on players for the plugin's food items: a rising fire effect, a small
 * random chorus-style teleport and a wax particle burst. The plugin handle is kept in a static
 * field set by the constructor, so an instance must be created before the fire effect schedules
 * its tasks. The static spicyPlayer list records who is inside the fire effect. The effect adds
 * the player when it starts, each of its ending branches removes them, and isPlayerTooSpicy reads
 * the list.
 */
package norneTro.effectManager;

import io.papermc.paper.entity.TeleportFlag;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class EffectManager {
    static List<Player> spicyPlayer = new ArrayList<>();
    static Plugin plugin;

    public EffectManager(Plugin pl) {
        plugin = pl;
    }

    public static boolean isPlayerTooSpicy(Player pl) {
        return spicyPlayer.contains(pl);
    }

    public static void spawnEffectTooSpicy(Player player) {
        if (player == null || !player.isOnline()) return;
        // A player already in the list gets no second effect, so runs never stack.
        if(EffectManager.spicyPlayer.contains(player)) return;

        spicyPlayer.add(player);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
        }, 20);

        World world = player.getWorld();
        Location startLoc = player.getLocation();

        // The stand is set up in the spawn callback, so it is invisible, marker-sized,
        // gravity-free and invulnerable as soon as it exists.
        ArmorStand seat = world.spawn(startLoc, ArmorStand.class, stand -> {
            stand.setVisible(false);
            stand.setMarker(true);
            stand.setGravity(false);
            stand.setInvulnerable(true);
        });

        // Mounting the player on the stand lets the timer move the player by moving the stand.
        seat.addPassenger(player);
        player.setFireTicks(10);

        new BukkitRunnable() {
            int ticks = 0;
            final int maxTicks = 30;
            final Random random = new Random();

            @Override
            public void run() {
                // If the player leaves or the stand dies early, the task stops, removes the stand
                // and takes the player out of spicyPlayer, as at the end of the effect.
                if (!player.isOnline() || !seat.isValid()) {
                    seat.remove();
                    spicyPlayer.remove(player);
                    this.cancel();
                    return;
                }

                Location loc = seat.getLocation();
                // The seat rises 0.1 block per tick, so over the 30 ticks it lifts the player 3
                // blocks.
                loc.add(0, 0.1, 0);
                // The seat carries the player, and only a teleport that keeps passengers moves it.
                seat.teleport(loc, TeleportFlag.EntityState.RETAIN_PASSENGERS);

                for (int i = 0; i < 10; i++) {
                    double offsetX = (random.nextDouble() - 0.5) * 0.3;
                    double offsetZ = (random.nextDouble() - 0.5) * 0.3;
                    double velocityY = -0.1 - random.nextDouble() * 0.1;

                    // Flames spawn 0.8 below the seat's point, each with small random offsets.
                    loc.getWorld().spawnParticle(
                            Particle.FLAME,
                            loc.getX(),
                            loc.getY() - 0.8,
                            loc.getZ(),
                            1, offsetX, velocityY, offsetZ, 0.02
                    );
                }

                // Every tick, each player within 15 blocks hears the fire-charge sound at the
                // lifted player's location.
                player.getWorld().getNearbyPlayers(player.getLocation(), 15).forEach(
                        x -> x.playSound(player.getLocation(), Sound.ITEM_FIRECHARGE_USE, 1, 1)
                );

                ticks++;

                // The timer starts at delay 0 with period 1, so the effect ends after 30 ticks,
                // about 1.5 seconds at 20 ticks per second.
                if (ticks >= maxTicks) {
                    seat.remove();
                    spicyPlayer.remove(player);
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);

    }

    public static void spawnEffectChorus(Player player) {
        Random random = new Random();
        Location original = player.getLocation();
        Location newLoc = original.clone();

        // Попробуем найти подходящую точку телепорта
        for (int i = 0; i < 10; i++) {
            double offsetX = (random.nextDouble() - 0.5) * 0.4;
            double offsetZ = (random.nextDouble() - 0.5) * 0.4;

            newLoc.setX(original.getX() + offsetX);
            newLoc.setZ(original.getZ() + offsetZ);

            Block feet = newLoc.getBlock();
            Block head = newLoc.clone().add(0, 1, 0).getBlock();

            if (feet.isPassable() && head.isPassable()) {
                break;
            }
            newLoc = original.clone();
        }

        // Визуальные эффекты + телепорт
        player.getWorld().spawnParticle(Particle.PORTAL, original.add(0, 1, 0), 10, 0.2, 0.2, 0.2, 0.01);
        player.teleport(newLoc);
        player.getWorld().spawnParticle(Particle.PORTAL, newLoc.add(0, 1, 0), 10, 0.2, 0.2, 0.2, 0.01);
        player.getWorld().playSound(newLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
    }

    public static void spawnEffectLight(Player player) {
        // Spawns 20 wax particles spread by 1 on each axis around the player's feet.
        player.getWorld().spawnParticle(Particle.WAX_ON, player.getLocation().add(0,0,0), 20, 1 ,1 ,1, 0);
    }
}
