// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {
    private final PlayerInventory inventory = new PlayerInventory();
    private ItemStack cursor;
    private InventoryView view;

    public HumanEntity(Location l) { super(l); closeView(); }

    public PlayerInventory getInventory() { return inventory; }
    /**
     * Gives null while the cursor is empty, whereas the server gives an air stack.
     */
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack s) { cursor = s; }
    public InventoryView getOpenInventory() { return view; }
    public void openView(Inventory top) { view = new InventoryView(top, inventory); }
    public void closeView() { openView(new Inventory(InventoryType.CRAFTING, 5)); }
}
