package norneTro;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in server's console started in a folder, as the README starts it: action lines go in,
 * what it printed comes back.
 */
final class StandIn {
    private static final String SYNC = "tick 0";
    private final Process process;
    private final Writer in;
    private final InputStream out;

    StandIn(Path dir, String... jvmOptions) throws IOException {
        Files.createDirectories(dir);
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(jvmOptions));
        command.add("standin.Console");
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        out = new BufferedInputStream(process.getInputStream());
    }

    /** Sends the lines and returns all printed until they are done. */
    String send(String... lines) throws IOException {
        in.write(String.join("\n", lines) + "\n" + SYNC + "\n");
        in.flush();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] end = ("> " + SYNC + "\n").getBytes(StandardCharsets.UTF_8);
        for (int b; (b = out.read()) >= 0; ) {
            got.write(b);
            if (got.size() >= end.length && new String(got.toByteArray(), got.size() - end.length, end.length, StandardCharsets.UTF_8).equals("> " + SYNC + "\n")) break;
        }
        String s = got.toString(StandardCharsets.UTF_8);
        return s.endsWith("> " + SYNC + "\n") ? s.substring(0, s.length() - end.length) : s;
    }

    /** Stops the server and returns what it printed on the way. */
    String stop() throws IOException {
        in.write("stop\n");
        in.close();
        String rest = new String(out.readAllBytes(), StandardCharsets.UTF_8);
        try {
            process.waitFor(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return rest;
    }

    /** Writes the plug-in's config.yml before its first start; the start adds the keys it lacks. */
    static void config(Path dir, String yaml) throws IOException {
        Files.createDirectories(dir.resolve("plugins/NorneTro"));
        Files.writeString(dir.resolve("plugins/NorneTro/config.yml"), yaml);
    }

    /** One whole run: start, the lines, stop. */
    static String run(Path dir, String... lines) throws IOException {
        StandIn s = new StandIn(dir);
        return s.send(lines) + s.stop();
    }
}
