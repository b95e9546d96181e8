// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private int foodLevel = 20, fireTicks, exp;
    private float saturation = 5;
    private double health = 20;
    private boolean sneaking, online = true;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final List<PotionEffect> effects = new ArrayList<>();

    public Player(String name, Location l) { super(l); this.name = name; }

    private static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    @Override public String getName() { return name; }
    @Override public String describe() { return "Player " + name; }
    @Override public void sendMessage(Component m) { System.out.println("[" + name + "] " + plain(m)); }
    public void sendActionBar(Component m) { System.out.println("[" + name + " actionbar] " + plain(m)); }
    public void playSound(Location l, Sound s, float volume, float pitch) { System.out.println("[" + name + " sound] " + s); }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int f) { foodLevel = f; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float s) { saturation = s; }
    public double getHealth() { return health; }
    public void damage(double amount) { if (amount > 0) health = Math.max(0, health - amount); }
    /**
     * Effects pile up, so two of one type are both listed, whereas the server keeps one effect per
     * type.
     */
    public boolean addPotionEffect(PotionEffect e) { effects.add(e); return true; }
    public List<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects); }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int t) { fireTicks = t; }
    public int getTotalExperience() { return exp; }
    public void giveExp(int amount) { exp += amount; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode m) { gameMode = m; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean s) { sneaking = s; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean o) { online = o; }

    /**
     * Only prints, so the player does not move.
     */
    public void setVelocity(Vector v) { System.out.printf("[%s velocity] %.2f %.2f %.2f%n", name, v.getX(), v.getY(), v.getZ()); }

    public ItemStack getItemInHand() { return getInventory().getItemInMainHand(); }
    public void setItemInHand(ItemStack s) { getInventory().setItemInMainHand(s); }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    /** The first non-air block along the view, within the distance. */
    public RayTraceResult rayTraceBlocks(double distance) {
        Location eye = getEyeLocation();
        Vector d = eye.getDirection();
        for (double t = 0; t <= distance; t += 0.05) {
            Block b = eye.clone().add(d.getX() * t, d.getY() * t, d.getZ() * t).getBlock();
            // Any non-air block ends the trace, water included, whereas Paper's rayTraceBlocks
            // skips fluids, and sampling every 0.05 can step past the corner of a block.
            if (!b.getType().isAir()) return new RayTraceResult(b);
        }
        return null;
    }
}
