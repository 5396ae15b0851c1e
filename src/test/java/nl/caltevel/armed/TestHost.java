package nl.caltevel.armed;

import java.nio.file.Files;
import java.nio.file.Path;
import standin.Launcher;

/** Shared fixture for job tests: the game started in-process through the stand-in launcher, in a fresh folder under target/. */
public final class TestHost {
    private static Launcher game;

    /** The running server, or a new one with a fresh world (the operator player logged in). */
    public static Launcher server() throws Exception { return start(false); }

    /** The same with the client in this JVM (an integrated server): the operator is the client's player. */
    public static Launcher client() throws Exception { return start(true); }

    private static Launcher start(boolean client) throws Exception {
        if (game == null || !game.running()) game = Launcher.start(Files.createTempDirectory(Files.createDirectories(Path.of("target")), "game-"), client);
        return game;
    }

    /** A fresh server; with plugins named (as in -Dstandin.plugins), a hybrid one whose Bukkit side has them. */
    public static Launcher hybrid(String plugins) throws Exception { stop(); System.setProperty("standin.plugins", plugins); try { return server(); } finally { System.clearProperty("standin.plugins"); } }

    public static void stop() { if (game != null && game.running()) game.stop(); game = null; }
}
