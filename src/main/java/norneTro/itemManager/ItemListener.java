/*
 * Watches inventory clicks. When the cursor holds a packed item whose keyDray tag matches a packed
 * item already in the open top or bottom inventory, it cancels the click and empties the cursor,
 * so that cursor stack is lost.
 */
package norneTro.itemManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class ItemListener implements Listener {
    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        ItemStack cursor = event.getCursor();

        if (!ItemManager.isPackedItem(cursor)) return;

        String cursorKey = cursor.getItemMeta()
                .getPersistentDataContainer()
                .get(new NamespacedKey(ItemManager.pl, "keyDray"), PersistentDataType.STRING);

        // A packed item without a keyDray string is left alone.
        if (cursorKey == null) return;

        List<ItemStack> items = new ArrayList<>();
        Collections.addAll(items, event.getView().getTopInventory().getContents());
        Collections.addAll(items, event.getView().getBottomInventory().getContents());

        for (ItemStack item : items) {
            if (item == null || !ItemManager.isPackedItem(item)) continue;

            String key = item.getItemMeta()
                    .getPersistentDataContainer()
                    .get(new NamespacedKey(ItemManager.pl, "keyDray"), PersistentDataType.STRING);

            // The first match ends the scan. Keys are compared as exact strings, and unpacked or
            // empty slots are never matched.
            if (cursorKey.equals(key)) {
                event.setCancelled(true);
                event.getWhoClicked().setItemOnCursor(null);
                return;
            }
        }
    }
}
