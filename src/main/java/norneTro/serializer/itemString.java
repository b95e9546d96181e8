/*
 * Converts an ItemStack to text as "MATERIAL;meta", where meta is the ItemMeta written with
 * BukkitObjectOutputStream and encoded as Base64 lines, and reads that text back. stringToItem
 * also accepts an older form, a whole ItemStack in Base64, recognised by containing neither ';'
 * nor ':'. Both serializers use it for each slot.
 */
package norneTro.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class itemString {
    /**
     * A null slot is stored as AIR, so each slot gets a text; a STONE item becomes "STONE;"
     * followed by its encoded meta.
     */
    public static String itemToString(ItemStack item) {
        if(item == null){
            item = new ItemStack(Material.AIR);
        }
        return (item.getType().toString() + ";" + metaToString(item.getItemMeta(), item.getType()));
    }
    public static ItemStack stringToItem(String base64) {
        String[] parts = base64.split(";");
        // The Base64 alphabet contains neither ';' nor ':', so a text with neither is read as a
        // whole item in the older encoding.
        if (!base64.contains(";") && !base64.contains(":")) {
            return deserializeItemOld(base64);
        } else {
            if (parts[0] == null) {
                return new ItemStack(Material.AIR);
            }
            ItemStack item = new ItemStack(Material.valueOf(parts[0]));
            // For AIR, stringToMeta gives null, and the item keeps the meta it was created with.
            ItemMeta meta = stringToMeta(parts[1], item.getType());
            if (meta != null) {
                item.setItemMeta(meta);
            }
            return item;
        }
    }
    public static ItemStack deserializeItemOld(String base64) {
        try {
            // Line breaks are removed because java.util.Base64's basic decoder rejects them.
            base64 = base64.replace("\r", "").replace("\n", "");
            byte[] data = Base64.getDecoder().decode(base64);
            BukkitObjectInputStream ois = new BukkitObjectInputStream(new ByteArrayInputStream(data));
            return (ItemStack) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * A null meta is replaced with the material's default meta before it is written; an
     * IOException gives null.
     */
    public static String metaToString(ItemMeta meta, Material material){
        if(meta == null){
            meta = new ItemStack(material).getItemMeta();
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
            dataOutput.writeObject(meta);
            dataOutput.close();
            return Base64Coder.encodeLines(outputStream.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
    public static ItemMeta stringToMeta(String base64, Material material){
        // Air and a blank text both give null, so the caller keeps the item's own meta.
        if (material == null || material.isAir()) {
            return null;
        } else if (base64 == null || base64.isBlank()) {
            return null;
        } else {
            // decodeLines reads the multi-line text that encodeLines wrote in metaToString.
            try (ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(base64));
                 BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream)) {
                Object object = dataInput.readObject();
                if (object instanceof ItemMeta meta) {
                    if (meta != null) {
                        return meta;
                    }
                    return (new ItemStack(material)).getItemMeta();
                }
                return null;
            } catch (Throwable t) {
                // unreadable meta falls back to the material's default meta
                return (new ItemStack(material)).getItemMeta();
            }
        }
    }
}
