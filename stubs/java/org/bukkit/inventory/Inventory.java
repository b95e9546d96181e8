// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.inventory.InventoryType;

/** Slots of live stacks; an empty or zero stack reads as null. */
public class Inventory {
    /**
     * Leftovers are keyed by argument index. This stub works on clones, so the caller's stacks
     * keep their amounts. The real addItem lowers the amount of a passed stack it stores only in
     * part, and returns that same stack as the leftover.
     */
    protected final ItemStack[] slots;
    private final InventoryType type;

    public Inventory(InventoryType type, int size) { this.type = type; slots = new ItemStack[size]; }

    public InventoryType getType() { return type; }
    public int getSize() { return slots.length; }

    public ItemStack getItem(int i) {
        ItemStack s = slots[i];
        if (s != null && (s.getType().isAir() || s.getAmount() <= 0)) slots[i] = s = null;
        return s;
    }

    public void setItem(int i, ItemStack s) { slots[i] = s; }

    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) out[i] = getItem(i);
        return out;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (getItem(i) == null) return i;
        return -1;
    }

    /** Stacks onto similar stacks first, then into empty slots; returns what did not fit. */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        Map<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack add = items[n].clone();
            for (int i = 0; i < slots.length && add.getAmount() > 0; i++) {
                ItemStack s = getItem(i);
                if (s == null || !s.isSimilar(add)) continue;
                int moved = Math.min(add.getAmount(), s.getMaxStackSize() - s.getAmount());
                if (moved <= 0) continue;
                s.setAmount(s.getAmount() + moved);
                add.setAmount(add.getAmount() - moved);
            }
            while (add.getAmount() > 0) {
                int i = firstEmpty();
                if (i < 0) { left.put(n, add); break; }
                ItemStack put = add.clone();
                put.setAmount(Math.min(add.getAmount(), add.getMaxStackSize()));
                slots[i] = put;
                add.setAmount(add.getAmount() - put.getAmount());
            }
        }
        return left;
    }
}
