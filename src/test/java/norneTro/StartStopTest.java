/*
 * Runs the plug-in inside the test JVM instead of through StandIn: it sets a Server into Bukkit,
 * reads plugin.yml from the classpath, builds the main class it names by reflection and calls
 * init, onEnable and onDisable in that order. System.out is redirected to a buffer around those
 * calls so the log lines can be searched afterwards.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import norneTro.command.CommandExecutor;
import norneTro.desk.DeskListener;
import norneTro.dish.DishListener;
import norneTro.dray.DrayListener;
import norneTro.itemManager.ItemListener;
import norneTro.oven.OvenListener;
import norneTro.support.SupportGuidance;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the server enables the plug-in as plugin.yml names it, and disables it. */
class StartStopTest {
    @Test
    void enablingCreatesTheFilesLogsEachComponentAndRegistersEverything(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        Server server = new Server();
        Bukkit.setServer(server);
        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        // The cast fails if plugin.yml names a main class that is not a NorneTro.
        NorneTro plugin = (NorneTro) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        Path folder = dir.resolve("plugins").resolve(description.getName());
        plugin.init(server, description, folder.toFile());
        plugin.onEnable();
        plugin.onDisable();
        System.setOut(console);

        // The files are checked after onDisable, so a file written by either enable or disable
        // passes.
        for (String file : new String[] {"config.yml", "data.yml", "lang/en.yml", "lang/ru.yml", "database/Desks.db",
                "database/Drays.db", "database/Dishes.db", "database/PackedItems.db", "database/inf.json"}) {
            assertTrue(Files.isRegularFile(folder.resolve(file)), file);
        }
        String out = log.toString(StandardCharsets.UTF_8);
        for (String component : new String[] {"ItemManager", "Desks", "Drays", "Dishes"}) {
            assertTrue(out.contains("[INFO] Компонент " + component + " загружен"), out);
        }
        // Compared as a set of classes, so a missing or extra listener class fails, while two
        // registrations of one class cannot be told apart.
        Set<Class<?>> listeners = server.getPluginManager().getListeners().stream().map(Object::getClass).collect(Collectors.toSet());
        assertEquals(Set.of(ItemListener.class, DeskListener.class, DrayListener.class, DishListener.class, OvenListener.class,
                Exchange.class, SupportGuidance.class), listeners);
        // Both the executor and the tab completer of the nornetro command must be CommandExecutor
        // objects.
        assertInstanceOf(CommandExecutor.class, plugin.getCommand("nornetro").getExecutor());
        assertInstanceOf(CommandExecutor.class, plugin.getCommand("nornetro").getTabCompleter());
    }
}
