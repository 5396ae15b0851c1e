// Stand-in for FML's FMLPaths: the game folder and its config folder.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");
    private static Path root = Path.of("").toAbsolutePath();
    private final String relative;
    FMLPaths(String relative) { this.relative = relative; }

    /** Moves every path under root (the launcher and tests call it before the mod starts). */
    public static void loadAbsolutePaths(Path rootPath) { root = rootPath.toAbsolutePath().normalize(); }
    public Path get() {
        Path p = root.resolve(relative);
        try { return Files.createDirectories(p); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
