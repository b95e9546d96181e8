// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** Name, lore, enchantments, flags and persistent data; written to object streams as MiniMessage text. */
public class ItemMeta implements Serializable, Cloneable {
    private transient Component displayName;
    private transient List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer pdc = new PersistentDataContainer();

    private static String text(Component c) { return c == null ? null : MiniMessage.miniMessage().serialize(c); }
    private static Component component(String s) { return s == null ? null : MiniMessage.miniMessage().deserialize(s); }

    public boolean hasDisplayName() { return displayName != null; }
    public Component displayName() { return displayName; }
    public void displayName(Component c) { displayName = c; }
    public String getDisplayName() { return displayName == null ? "" : LegacyComponentSerializer.legacySection().serialize(displayName); }
    public void setDisplayName(String name) { displayName = name == null ? null : LegacyComponentSerializer.legacySection().deserialize(name); }

    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> l) { lore = l == null ? null : new ArrayList<>(l); }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public void setLore(List<String> l) { lore = l == null ? null : new ArrayList<>(l.stream().map(s -> (Component) LegacyComponentSerializer.legacySection().deserialize(s)).toList()); }

    /**
     * The ignoreLevelRestriction flag is ignored and any level is stored. The real method, when
     * that flag is false, refuses a level outside the enchantment's range and returns false. Here
     * the result is true whenever the stored level changed.
     */
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) { return !Objects.equals(enchants.put(e, level), level); }
    public boolean hasEnchants() { return !enchants.isEmpty(); }
    public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    /** True when nothing is set, as a fresh stack's meta. */
    public boolean isEmpty() { return equals(fresh()); }
    protected ItemMeta fresh() { return new ItemMeta(); }

    @Override public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.enchants = new LinkedHashMap<>(enchants);
            m.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            m.pdc = pdc.copy();
            return m;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    private List<String> loreText() { return lore == null ? null : lore.stream().map(ItemMeta::text).toList(); }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(text(displayName), text(((ItemMeta) o).displayName))
                && Objects.equals(loreText(), ((ItemMeta) o).loreText()) && enchants.equals(((ItemMeta) o).enchants)
                && flags.equals(((ItemMeta) o).flags) && pdc.equals(((ItemMeta) o).pdc);
    }

    @Override public int hashCode() { return Objects.hash(text(displayName), loreText(), enchants, flags, pdc); }

    /**
     * Real ItemMeta is saved through Bukkit's ConfigurationSerializable. This stub uses Java
     * object streams instead, writing the transient name and lore as MiniMessage strings.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(text(displayName));
        out.writeObject(loreText() == null ? null : new ArrayList<>(loreText()));
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        displayName = component((String) in.readObject());
        List<String> l = (List<String>) in.readObject();
        lore = l == null ? null : new ArrayList<>(l.stream().map(ItemMeta::component).toList());
    }
}
