// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.potion;

import java.util.Locale;

public enum PotionEffectType {
    SPEED, SLOWNESS, HASTE, STRENGTH, NAUSEA, REGENERATION, RESISTANCE, FIRE_RESISTANCE, NIGHT_VISION, HUNGER,
    WEAKNESS, POISON, WITHER, ABSORPTION, SATURATION, GLOWING, LEVITATION, LUCK, BLINDNESS, JUMP_BOOST;

    public static PotionEffectType getByName(String name) {
        try { return valueOf(name.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { return null; }
    }

    public String getName() { return name(); }
}
