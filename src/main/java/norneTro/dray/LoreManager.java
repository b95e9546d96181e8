/*
 * Builds the lore lines for a packed dish from its ingredient stacks and a message config. Each
 * format string is read from the config with a built-in MiniMessage default, its placeholders are
 * filled by plain string replacement, and the result is parsed into a component. The lines come in
 * a fixed order: a dash rule, the nutrition percent, the "consists of" header, one line per run of
 * same-named ingredients, and a closing rule of the same width.
 */
package norneTro.dray;

import norneTro.itemManager.ItemManager;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class LoreManager {
    /**
     * Pads str with "―" up to len characters, in gray; when str is already len long or longer, no
     * dashes are added. With an empty str and len 20, the line is 20 dashes.
     */
    private static Component repeat(int len, String str) {
        return Component.text(str + "―".repeat(Math.max(0, len - str.length())), NamedTextColor.GRAY);
    }

    public static List<Component> generateLore(ItemStack[] items, DrayType.DishType itemType, YamlConfiguration messages) {
        List<Component> lore = new ArrayList<>();

        // Загружаем шаблоны из messages
        String packedFormat = messages.getString("lore.packed", "<#FA8072>Упакованный <#E9967A>%type%</#E9967A></#FA8072>");
        String consistsFormat = messages.getString("lore.consists", "<#FA8072>Состоит из:</#FA8072>");
        String nutritionFormat = messages.getString("lore.nutrition", "<#FA8072>Питателен на все <#E9967A>%percent%%</#E9967A></#FA8072>");
        String itemFormat = messages.getString("lore.item-format", "<#E9967A>%item% %count%x</#E9967A>");

        // Блюдо
        String packedText = packedFormat.replace("%type%", itemType.name);
        // This is the width of both rules: the visible length of the packed title after
        // MiniMessage tags are parsed and dropped, so tags do not count toward it. The title text
        // is only measured here.
        int len = PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(packedText)).length();
        lore.add(repeat(len, ""));

        // Подсчёт питательности ингредиентов
        int totalNutrition = 0;
        // Any stack whose lookup throws, including a null slot, adds nothing to the total and does
        // not abort the lore.
        for (ItemStack item : items) {
            try {
                if(item.getType() == Material.PLAYER_HEAD)
                    totalNutrition = totalNutrition+ItemManager.getHeadData(item).nutrition;
                else
                    totalNutrition = totalNutrition+ItemManager.getItem(item).nutrition;
            } catch (Exception ignored) {

            }
        }

        // Add nutrition
        int percent = 100 * totalNutrition / 12;
        // This is integer math against 12, so a total of 9 gives 900 / 12 = 75. The default format
        // writes %percent%%, so after replacement the extra % stays and the line shows 75%.
        String nutritionText = nutritionFormat.replace("%percent%", String.valueOf(percent));
        lore.add(MiniMessage.miniMessage().deserialize(nutritionText));

        // Add "Состоит из:"
        lore.add(MiniMessage.miniMessage().deserialize(consistsFormat));

        // Add items
        int count = 0;
        Component previous = null;
        // Only adjacent stacks with equal plain-text names are merged, so bread, bread, apple,
        // bread gives bread 2x, apple 1x, bread 1x. Empty and air slots are skipped without ending
        // a run, and the count is per stack, not per item amount.
        for (ItemStack item : items) {
            if (item == null || item.getType().isAir()) continue;

            Component displayedName;
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                displayedName = item.getItemMeta().displayName();
            } else {
                displayedName = Component.translatable(item.getType().translationKey());
            }
            String plainName = PlainTextComponentSerializer.plainText().serialize(displayedName);

            // A name change writes out the finished run before starting the new one at 1.
            if (previous != null && plainName.equals(PlainTextComponentSerializer.plainText().serialize(previous))) {
                count++;
            } else {
                if (count > 0 && previous != null) {
                    String text = itemFormat.replace("%item%", PlainTextComponentSerializer.plainText().serialize(previous))
                            .replace("%count%", String.valueOf(count));
                    lore.add(MiniMessage.miniMessage().deserialize(text));
                }
                previous = displayedName;
                count = 1;
            }
        }

        // Writes out the last run, which the loop never writes itself.
        if (count > 0 && previous != null) {
            String text = itemFormat.replace("%item%", PlainTextComponentSerializer.plainText().serialize(previous))
                    .replace("%count%", String.valueOf(count));
            lore.add(MiniMessage.miniMessage().deserialize(text));
        }

        lore.add(repeat(len, ""));
        return lore;
    }
}
