// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** getItemMeta hands out a copy and setItemMeta stores one. */
public class ItemStack implements Serializable, Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public void setType(Material t) { type = t; }
    public int getAmount() { return amount; }
    public void setAmount(int a) { amount = a; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    private ItemMeta newMeta() {
        if (type.isAir()) return null;
        if (type == Material.PLAYER_HEAD) return new SkullMeta();
        if (type.name().startsWith("LEATHER_")) return new LeatherArmorMeta();
        return new ItemMeta();
    }

    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : newMeta(); }
    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    public boolean setItemMeta(ItemMeta m) {
        // Any ItemMeta subclass is stored here and true is always returned. The real method
        // returns false for meta that does not apply to the stack's material.
        meta = m == null || type.isAir() ? null : m.clone();
        return true;
    }

    public boolean isSimilar(ItemStack o) {
        if (o == null || o.type != type) return false;
        return Objects.equals(hasItemMeta() ? meta : null, o.hasItemMeta() ? o.meta : null);
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, hasItemMeta() ? meta : null); }

    @Override public ItemStack clone() {
        try {
            ItemStack s = (ItemStack) super.clone();
            s.meta = meta == null ? null : meta.clone();
            return s;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    @Override public String toString() { return "ItemStack{" + type + " x " + amount + "}"; }
}
