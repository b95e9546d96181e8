// Stand-in of the releases API (stubs/): a local HTTP server on 127.0.0.1, not the public service.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves a folder of releases, one folder a tag holding its asset files: GET .../releases/latest
 * answers the greatest tag's JSON (tag_name, assets[].browser_download_url) and GET
 * /download/TAG/FILE the asset's bytes.
 */
public class Releases {
    private final HttpServer http;
    private final File folder;

    public Releases(File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            // Any path ending in /releases/latest matches, whatever owner and repository it names,
            // unlike the public service.
            if (path.endsWith("/releases/latest")) {
                body = latest();
            } else if (path.startsWith("/download/")) {
                File f = new File(folder, path.substring("/download/".length()));
                if (f.isFile() && f.getCanonicalPath().startsWith(folder.getCanonicalPath())) body = Files.readAllBytes(f.toPath());
            }
            if (body == null) body = new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        http.start();
    }

    public String address() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    private byte[] latest() {
        File[] tags = folder.listFiles(File::isDirectory);
        if (tags == null || tags.length == 0) return null;
        // Chooses the greatest tag name as a string, so "v9" beats "v10"; the public service picks
        // its latest release by date.
        File tag = Arrays.stream(tags).max(Comparator.comparing(File::getName)).get();
        JsonObject release = new JsonObject();
        release.addProperty("tag_name", tag.getName());
        JsonArray assets = new JsonArray();
        File[] files = tag.listFiles(File::isFile);
        Arrays.sort(files);
        for (File f : files) {
            JsonObject asset = new JsonObject();
            asset.addProperty("name", f.getName());
            asset.addProperty("browser_download_url", address() + "download/" + tag.getName() + "/" + f.getName());
            assets.add(asset);
        }
        release.add("assets", assets);
        return release.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void stop() { http.stop(0); }
}
