package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class SmokeHarnessTest {
    @AfterAll static void stop() { System.clearProperty("caltevel.armed.smoketest"); TestHost.stop(); }

    @Test void serverSmokePassesAndRunsAgainWhenTheNextServerStartsInTheSameJvm() throws Exception { // T1
        System.setProperty("caltevel.armed.smoketest", "true");
        Path result = Path.of("smoke-result.json");
        for (int run = 1; run <= 2; run++) {
            Files.deleteIfExists(result);
            Launcher game = TestHost.server(); int ticks = 0;
            while (game.running() && ticks < 30_000) { game.tick(1); ticks++; }
            game.stop();
            assertTrue(Files.readString(result).contains("\"success\": true"), "run " + run + ": " + Files.readString(result));
            assertTrue(ticks > 1000, "run " + run + " went through its stages, not " + ticks + " ticks");
        }
        Files.delete(result);
    }
}
