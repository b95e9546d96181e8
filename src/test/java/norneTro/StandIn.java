package norneTro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The stand-in server's console started in a folder, as the README starts it: action lines go in,
 * what it printed comes back.
 */
final class StandIn {
    /**
     * Sent after every batch: the console echoes input as "> line", and this echo ends the read. A
     * batch that itself holds "tick 0" ends early.
     */
    private static final String SYNC = "tick 0";
    private final Process process;
    private final Writer in;
    private final BufferedReader out;

    StandIn(Path dir, String... jvmOptions) throws IOException {
        Files.createDirectories(dir);
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        // Placed before the main class, so options such as -D properties reach the JVM.
        command.addAll(List.of(jvmOptions));
        command.add("standin.Console");
        // The folder becomes the working directory, so plugins/ and world.txt resolve inside it.
        // Merged stderr puts stack traces in what send returns.
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    /** Sends the lines and returns all printed until they are done. */
    String send(String... lines) throws IOException {
        in.write(String.join("\n", lines) + "\n" + SYNC + "\n");
        in.flush();
        StringBuilder got = new StringBuilder();
        // Returns what was read so far if the process closes its output.
        for (String line; (line = out.readLine()) != null && !line.equals("> " + SYNC); ) got.append(line).append('\n');
        return got.toString();
    }

    /** Stops the server and returns what it printed on the way. */
    String stop() throws IOException {
        in.write("stop\n");
        in.close();
        String rest = out.lines().map(l -> l + "\n").collect(Collectors.joining());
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
