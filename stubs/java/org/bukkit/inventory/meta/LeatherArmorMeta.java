// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    private Color color;

    /**
     * An unset color gives null here, while Bukkit gives the default leather color.
     */
    public Color getColor() { return color; }
    public void setColor(Color c) { color = c; }

    @Override protected ItemMeta fresh() { return new LeatherArmorMeta(); }
    @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(color, ((LeatherArmorMeta) o).color); }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), color); }
}
