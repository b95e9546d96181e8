// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item. */
public class Item extends Entity {
    private final ItemStack stack;

    public Item(Location l, ItemStack stack) { super(l); this.stack = stack; }

    public ItemStack getItemStack() { return stack; }
    @Override public String describe() { return "Item " + stack.getAmount() + " " + stack.getType(); }
}
