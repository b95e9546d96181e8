// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top, bottom;

    public InventoryView(Inventory top, Inventory bottom) { this.top = top; this.bottom = bottom; }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
}
