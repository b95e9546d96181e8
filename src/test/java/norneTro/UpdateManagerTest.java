/*
 * Tests the update check by laying out release folders under the StandIn working folder and
 * running one tick, then looking for a jar in plugins/update. Two extra runs point
 * -Dstandin.releases at loopback ports to cover a refused connection and an unanswered one.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: on the first tick the update check asks the releases stand-in that the setting names. */
class UpdateManagerTest {
    static void release(Path dir, String tag, byte[] asset) throws Exception {
        Files.createDirectories(dir.resolve("releases").resolve(tag));
        Files.write(dir.resolve("releases").resolve(tag).resolve("plugin.jar"), asset);
    }

    @Test
    void aNewerReleaseIsDownloaded(@TempDir Path dir) throws Exception {
        byte[] asset = {'P', 'K', 3, 4, 42};
        release(dir, "0.5", new byte[] {1});
        // Of tags 0.5 and 2.0 the higher is fetched: its bytes are copied unchanged into a file
        // named with 2.0.
        release(dir, "2.0", asset);
        StandIn.run(dir, "tick 1");
        assertArrayEquals(asset, Files.readAllBytes(dir.resolve("plugins/update/cooking.mechanics-2.0.jar")));
    }

    @Test
    void theSameVersionOrNoAnswerDownloadsNothing(@TempDir Path dir) throws Exception {
        release(dir, "1.0", new byte[] {1});
        StandIn.run(dir, "tick 1");
        assertFalse(Files.exists(dir.resolve("plugins/update")));

        // Its own subfolder keeps this run's plugins folder apart from the first run's.
        StandIn server = new StandIn(dir.resolve("closed"), "-Dstandin.releases=http://127.0.0.1:9/");
        String out = server.send("tick 1", "join Steve", "/nornetro item desk/поднос");
        server.stop();
        assertTrue(out.contains("[Steve] Выдан предмет: Поднос"), out);
        assertFalse(Files.exists(dir.resolve("closed/plugins/update")));

        // The connection is queued in the backlog but never accepted or answered.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        StandIn waiting = new StandIn(dir.resolve("silent"), "-Dstandin.releases=http://127.0.0.1:" + silent.getLocalPort() + "/");
        // Fails after 30 seconds if the tick waits for the reply; the socket is closed only after
        // this send returns.
        String answered = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> waiting.send("tick 1", "join Steve", "/nornetro item desk/поднос"));
        silent.close();
        waiting.stop();
        assertTrue(answered.contains("[Steve] Выдан предмет: Поднос"), "the server does not wait for the releases API: " + answered);
    }
}
