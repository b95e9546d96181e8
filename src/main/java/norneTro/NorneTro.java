/*
 * Plugin entry point. On enable it hands itself and config to Configs, brings the data files up to
 * date, builds the managers and registers the listeners and the nornetro command. On disable it
 * saves desks, trays, dishes and packed items, then stops the render and oven tasks. globalUpdate
 * rereads config.yml and the language and has each listed component refresh its settings.
 */
package norneTro;

import norneTro.command.CommandExecutor;
import norneTro.desk.Desk;
import norneTro.desk.DeskListener;
import norneTro.desk.DeskRender;
import norneTro.dish.Dish;
import norneTro.dish.DishListener;
import norneTro.dray.Dray;
import norneTro.dray.DrayListener;
import norneTro.dray.DrayRender;
import norneTro.dray.DrayType;
import norneTro.effectManager.EffectManager;
import norneTro.itemManager.ItemManager;
import norneTro.oven.Oven;
import norneTro.oven.OvenListener;
import norneTro.serializer.BackupFiles;
import norneTro.serializer.DeskSerializer;
import norneTro.serializer.DishSerializer;
import norneTro.serializer.DraySerializer;
import norneTro.support.SupportGuidance;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class NorneTro extends JavaPlugin {
    /**
     * loadConfig assigns this and Configs.config together, so both refer to the same loaded file.
     */
    public static YamlConfiguration config;

    @Override
    public void onEnable() {
        // This must come first, because loadConfig and Configs find their files through this
        // plugin's data folder.
        Configs.plugin = this;
        // UpdateFiles читает dataAutoUpdate, поэтому config загружается до и после обновления файлов
        loadConfig();
        new UpdateFiles(this);
        loadConfig();
        new BackupFiles(this);
        new EffectManager(this);
        new ItemLibrary(this);
        new DrayType(this);
        new ItemManager(this);
        new Desk(this);
        new DeskRender(this);
        new Dray(this);
        new Dish(this);
        new Oven(this);

        // Listeners are registered only after all the component constructors above have run.
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new DeskListener(this), this);
        pm.registerEvents(new DrayListener(this), this);
        pm.registerEvents(new DishListener(this), this);
        pm.registerEvents(new OvenListener(this), this);
        pm.registerEvents(new Exchange(this), this);
        pm.registerEvents(new SupportGuidance(this), this);

        CommandExecutor executor = new CommandExecutor();
        getCommand("nornetro").setExecutor(executor);
        getCommand("nornetro").setTabCompleter(executor);

        new ClosingCycle(this);
        new UpdateManager(this);
    }

    @Override
    public void onDisable() {
        DeskSerializer.serialize();
        DraySerializer.serialize();
        DishSerializer.serialize();
        ItemManager.savePackedMap();
        DeskRender.stopTask();
        DrayRender.stopTask();
        Oven.stopTask();
    }

    private static void loadConfig() {
        // A missing config.yml gives an empty configuration, so lookups such as
        // getString("language", "ru") return their defaults.
        config = YamlConfiguration.loadConfiguration(new File(Configs.plugin.getDataFolder(), "config.yml"));
        Configs.config = config;
    }

    /** Перечитывает config.yml и сообщения и обновляет все компоненты. */
    public static void globalUpdate() {
        loadConfig();
        // The language is reloaded after config, so a language changed in config.yml takes effect
        // in this same call.
        Configs.reloadLanguage(config.getString("language", "ru"));
        // Each update call below refreshes one component's settings from the files just reread.
        CommandExecutor.update();
        Desk.update();
        DeskRender.update();
        Dish.update();
        Dray.update();
        DrayRender.update();
        DrayType.update();
    }
}
