// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier) {
    @Override public String toString() { return type + " " + duration + " " + amplifier; }
}
