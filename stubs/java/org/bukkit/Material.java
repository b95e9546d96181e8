// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit;

import java.util.Locale;

/** The vanilla materials the plug-in, its data.yml and its runs name. B: a block with an item, I: an item, T: an item that does not stack, W: a block with no item. */
public enum Material {
    AIR('B'), STONE('B'), DIRT('B'), GRASS_BLOCK('B'), OAK_PLANKS('B'), GLASS('B'), SMOKER('B'), BARRIER('B'),
    HEAVY_WEIGHTED_PRESSURE_PLATE('B'), OAK_TRAPDOOR('B'), POLISHED_BLACKSTONE('B'), PLAYER_HEAD('B'), CAKE('T'),
    MELON('B'), PUMPKIN('B'), HAY_BLOCK('B'), KELP('B'), DRIED_KELP_BLOCK('B'), WATER('W'), FIRE('W'),
    APPLE('I'), GOLDEN_APPLE('I'), BREAD('I'), COOKIE('I'), CARROT('I'), GOLDEN_CARROT('I'), POTATO('I'), BAKED_POTATO('I'),
    POISONOUS_POTATO('I'), BEETROOT('I'), MELON_SLICE('I'), SWEET_BERRIES('I'), GLOW_BERRIES('I'), COCOA_BEANS('I'),
    DRIED_KELP('I'), PUMPKIN_PIE('I'), CHORUS_FRUIT('I'), SPIDER_EYE('I'), ROTTEN_FLESH('I'), SUGAR('I'), WHEAT('I'),
    BEEF('I'), COOKED_BEEF('I'), PORKCHOP('I'), COOKED_PORKCHOP('I'), CHICKEN('I'), COOKED_CHICKEN('I'), MUTTON('I'),
    COOKED_MUTTON('I'), RABBIT('I'), COOKED_RABBIT('I'), SALMON('I'), COOKED_SALMON('I'), COD('I'), COOKED_COD('I'),
    COAL('I'), EMERALD('I'), CLOCK('I'), HONEY_BOTTLE('I'), MUSHROOM_STEW('T'), BEETROOT_SOUP('T'), RABBIT_STEW('T'),
    FLINT_AND_STEEL('T'), WATER_BUCKET('T'), LEATHER_HELMET('T'), WOODEN_SHOVEL('T'), STONE_SHOVEL('T'), IRON_SHOVEL('T'),
    GOLDEN_SHOVEL('T'), DIAMOND_SHOVEL('T'), NETHERITE_SHOVEL('T');

    private final char kind;

    Material(char kind) { this.kind = kind; }

    public boolean isAir() { return this == AIR; }
    public boolean isBlock() { return kind == 'B' || kind == 'W' || this == CAKE; }
    public boolean isItem() { return kind != 'W'; }
    /**
     * Every stackable kind gives 64 here, even HONEY_BOTTLE, which stacks to 16 on the server.
     */
    public int getMaxStackSize() { return kind == 'T' ? 1 : 64; }

    public String translationKey() {
        return (isBlock() ? "block" : "item") + ".minecraft." + name().toLowerCase(Locale.ROOT);
    }
}
