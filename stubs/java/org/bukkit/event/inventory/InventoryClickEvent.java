// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final HumanEntity who;
    private final int slot;

    public InventoryClickEvent(HumanEntity who, int slot) { this.who = who; this.slot = slot; }

    public HumanEntity getWhoClicked() { return who; }
    public InventoryView getView() { return who.getOpenInventory(); }
    public ItemStack getCursor() { return who.getItemOnCursor(); }
    public int getSlot() { return slot; }
}
