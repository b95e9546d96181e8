// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** 36 slots; the main hand is the selected hotbar slot (0-8). */
public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory() { super(InventoryType.PLAYER, 36); }

    public int getHeldItemSlot() { return held; }
    /**
     * There is no 0-8 check here, while Paper throws for a slot outside it.
     */
    public void setHeldItemSlot(int slot) { held = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(held);
        if (s == null) slots[held] = s = new ItemStack(Material.AIR, 0);
        return s;
    }

    public void setItemInMainHand(ItemStack s) { setItem(held, s); }
}
