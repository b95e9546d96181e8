/*
 * Checks the latest release of a fixed GitHub repository once, off the main thread, and when its
 * tag differs from the running plugin version, downloads the first release asset into
 * plugins/update under a name that carries that version. Every failure, whether network, parsing
 * or file, is swallowed without a message.
 */
package norneTro;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class UpdateManager {

    public Plugin plugin;

    public UpdateManager(Plugin pl) {
        plugin = pl;
        // запрос и загрузка идут вне основного потока, чтобы сервер не ждал ответа
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            updateFromGitHub("https://github.com/example-dev/example-plugin-updates", "cooking.mechanics");
        });
    }

    public void updateFromGitHub(String repoUrl, String pluginName) {
        try {
            // преобразуем URL репозитория в API URL последнего релиза
            String apiUrl = repoUrl.replace("https://github.com/", "")
                    .replace("https://www.github.com/", "");
            // The API prefix comes from updateApiUrl in config, and owner/repo plus
            // /releases/latest is appended to it.
            apiUrl = NorneTro.config.getString("updateApiUrl", "https://api.github.com/repos/") + apiUrl + "/releases/latest";

            String json;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(apiUrl).openStream()))) {
                json = reader.lines().collect(Collectors.joining());
            }

            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            String version = obj.get("tag_name").getAsString();
            // A plain string comparison: any other tag counts as an update, so a tag "v1.2"
            // against version "1.2" still downloads.
            if(version.equals(plugin.getDescription().getVersion())) return;
            JsonArray assets = obj.getAsJsonArray("assets");

            if(assets == null || assets.size() == 0) return;

            // Only the first asset of the release is taken, whatever else the release holds.
            String downloadUrl = assets.get(0).getAsJsonObject().get("browser_download_url").getAsString();
            // добавляем версию в название файла

            String fileName = pluginName + "-" + version + ".jar";

            // A relative path, so it resolves against the server process's working directory.
            Path updateFolder = Paths.get("plugins/update");
            Files.createDirectories(updateFolder);

            Path target = updateFolder.resolve(fileName);

            try (InputStream in = new URL(downloadUrl).openStream()) {
                // Existing files are replaced, so repeated checks of the same version overwrite
                // one jar rather than failing.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }

        } catch (Exception ignored) {
        }
    }
}
