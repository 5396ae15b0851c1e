package nl.caltevel.armed;

import java.nio.file.Files;
import java.nio.file.Path;
import standin.Launcher;

/** Shared fixture for job tests: the game started in-process through the stand-in launcher, in a fresh folder under target/. */
final class TestHost {
    private static Launcher game;

    /** The running server, or a new one with a fresh world (the operator player logged in). */
    static Launcher server() throws Exception {
        if (game == null || !game.running()) game = Launcher.start(Files.createTempDirectory(Files.createDirectories(Path.of("target")), "game-"), false);
        return game;
    }

    static void stop() { if (game != null && game.running()) game.stop(); game = null; }
}
