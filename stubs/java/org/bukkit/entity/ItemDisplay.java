// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

public class ItemDisplay extends Entity {
    public enum ItemDisplayTransform { NONE, FIXED, GROUND, GUI, HEAD }

    private ItemStack stack;
    private ItemDisplayTransform transform = ItemDisplayTransform.NONE;
    private Transformation transformation;
    private int interpolation;

    public ItemDisplay(Location l) { super(l); }

    public ItemStack getItemStack() { return stack; }
    public void setItemStack(ItemStack s) { stack = s == null ? null : s.clone(); }
    public void setItemDisplayTransform(ItemDisplayTransform t) { transform = t; }
    public ItemDisplayTransform getItemDisplayTransform() { return transform; }
    /**
     * Null until set, whereas a server display starts with an identity transformation.
     */
    public Transformation getTransformation() { return transformation; }
    public void setTransformation(Transformation t) { transformation = t; }
    public void setInterpolationDuration(int ticks) { interpolation = ticks; }

    @Override public String describe() { return "ItemDisplay " + (stack == null ? "-" : stack.getType()); }
}
