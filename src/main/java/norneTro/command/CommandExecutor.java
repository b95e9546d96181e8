/*
 * Handles the plugin's command for players only, with three subcommands: item gives one of eight
 * fixed items, language switches the language, saves it to config.yml and then reloads, and update
 * runs a global reload. Tab completion offers the subcommand names, then item names or language
 * codes. Message texts come from a static YAML snapshot taken when the class loads, and it changes
 * only when update() is called.
 */
package norneTro.command;

import norneTro.Configs;
import norneTro.NorneTro;
import norneTro.ItemLibrary;
import norneTro.itemManager.ItemManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

public class CommandExecutor implements org.bukkit.command.CommandExecutor, TabCompleter {
    /**
     * Read once at class initialisation; update() replaces it after a language or file reload.
     */
    static YamlConfiguration messages = Configs.getMessages();
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NotNull [] args) {
        // в консоле не работает
        if (!(sender instanceof Player)) {
            // Console senders get this error and nothing else runs, so every subcommand, update
            // included, needs a player.
            sender.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("errorCommandConsole")));
            return true;
        }

        // Returning false makes Bukkit show the command's usage text.
        if (args.length == 0) return false;

        // Lowercased so that "ITEM" and "Item" reach the same case; unknown subcommands fall
        // through and still return true.
        String subcommand = args[0].toLowerCase();
        // language ru | en
        // update
        // item <предмет>
        switch (subcommand) {
            case "item": {
                // A missing item name ends the command with no message.
                if (args.length < 2) break;
                Player target = (Player) sender;
                // Up to three arguments are joined with spaces and any further ones are ignored;
                // since all names have no spaces, "item desk/поднос" matches while "item
                // desk/поднос x" builds "desk/поднос x" and gives nothing.
                String itemName = args[1] + (args.length > 2 ? " " + args[2] : "") + (args.length > 3 ? " " + args[3] : "");
                // These names must match the tab-completion list below. An unknown name matches no
                // case and sends no reply, and the {item} text in each confirmation is fixed,
                // whatever the chosen language.
                switch (itemName.toLowerCase()) {
                    case "desk/поднос":
                        target.getInventory().addItem(ItemLibrary.getDesk());
                        target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}", "Поднос")));
                        break;
                    case "tray/поднос-для-готовки":
                        target.getInventory().addItem(ItemLibrary.getDray());
                        target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}", "Поднос для готовки")));
                        break;
                    case "crusher/ложка-повара":
                        target.getInventory().addItem(ItemLibrary.getCrusher());
                        target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}", "Ложка повара")));
                        break;
                    case "dish-1/блюдо-1":
                        target.getInventory().addItem(ItemLibrary.getPackedDish(false));
                        target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}", "Блюдо 1")));
                        break;
                    case "dish-2/блюдо-2":
                        target.getInventory().addItem(ItemLibrary.getPackedDish2(false));
                        target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}", "Блюдо 2")));
                        break;
                    case "dish-3/блюдо-3":
                        target.getInventory().addItem(ItemLibrary.getPackedDish3(false));
                        target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}", "Блюдо 3")));
                        break;
                    case "dish-4/блюдо-4":
                        target.getInventory().addItem(ItemLibrary.getPackedDish4(false));
                        target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}", "Блюдо 4")));
                        break;
                    case "skull-apple/скелет-яблоко":
                        target.getInventory().addItem(ItemManager.getHeadStack("SKULLAPPLE"));
                        target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandItemGiven").replace("{item}", "Скелет-яблоко")));
                        break;
                }
                break;
            }
            case "language": {
                Player target = (Player) sender;
                if (args.length < 2) {
                    target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandErrorLanguage")));
                    break;
                }
                String lang = args[1].toLowerCase();
                // выбираем ru или en
                if (!(lang.startsWith("ru") || lang.startsWith("en"))) {
                    target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandErrorLanguage")));
                    break;
                }
                // загружаем языковой файл
                Configs.reloadLanguage(lang);
                // сохраняем язык
                NorneTro.config.set("language", lang);
                try {
                    // The whole in-memory NorneTro.config is written back over config.yml; an
                    // IOException is rethrown as an unchecked exception and aborts the command
                    // before the confirmation.
                    NorneTro.config.save(new File(Configs.plugin.getDataFolder(), "config.yml"));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                target.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandLanguage")));
                // обновляем
                NorneTro.globalUpdate();
                break;
            }
            case "update": {
                // The reload runs first, and the confirmation is then read from the messages field
                // as it stands afterwards.
                NorneTro.globalUpdate();
                sender.sendMessage(MiniMessage.miniMessage().deserialize(messages.getString("commandUpdate")));
                break;
            }
        }
        // Reached for every player call with at least one argument, so the usage text appears only
        // for a bare command.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        List<String> subCommands = Arrays.asList("item", "language", "update");

        if (args.length == 1) {
            // Only the subcommand names starting with what has been typed are kept, e.g. "la"
            // gives just "language".
            StringUtil.copyPartialMatches(args[0], subCommands, completions);
            Collections.sort(completions);
            return completions;
        }

        if (args.length == 2) {
            String subcommand = args[0].toLowerCase();

            if (subcommand.equals("item")) {
                // список названий предметов
                Collections.addAll(completions, "desk/поднос", "tray/поднос-для-готовки", "crusher/ложка-повара", "dish-1/блюдо-1", "dish-2/блюдо-2", "dish-3/блюдо-3", "dish-4/блюдо-4", "skull-apple/скелет-яблоко");
                Collections.sort(completions);
                return completions;
            }
            if (subcommand.equals("language")) {
                Collections.addAll(completions, "ru", "en");
                Collections.sort(completions);
                return completions;
            }
        }

        // An empty list rather than null, so no suggestions appear for other positions.
        return Collections.emptyList();
    }

    /**
     * Callers use this after language or file reloads so that later commands read the new texts.
     */
    public static void update() {
        messages = Configs.getMessages();
    }
}
