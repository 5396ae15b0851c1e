package nl.caltevel.armed.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/**
 * UTF-8 text files in one directory. A returned write is on disk: callers do irreversible things
 * right after it.
 */
public final class DurableStore {
    private final Path directory;
    public DurableStore(Path directory) throws IOException { this.directory = Files.createDirectories(directory); }
    /** Returns null when the file does not exist. */
    public String read(String name) throws IOException { try { return Files.readString(directory.resolve(name), StandardCharsets.UTF_8); } catch (NoSuchFileException missing) { return null; } }
    /**
     * The text goes to a forced temp file that then replaces the target in one move, so a crash
     * leaves the old or the new file, never half of one. The move falls back to a plain replace
     * where atomic moves are unsupported.
     */
    public void write(String name, String text) throws IOException {
        Path file = directory.resolve(name), temp = directory.resolve(name + ".tmp");
        try (FileChannel channel = FileChannel.open(temp, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
            ByteBuffer bytes = ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
            while (bytes.hasRemaining()) channel.write(bytes);
            channel.force(true);
        }
        try { Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException unsupported) { Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING); }
    }
}
