/*
 * Checks that DurableStore gives null for a missing file, and that a second, shorter write fully
 * replaces a long first one and keeps non-ASCII text intact. It also checks that only the target
 * file is left in its directory.
 */
package nl.caltevel.armed.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DurableStoreTest {
    @Test void replacesWholeFileAndLeavesNoTemp(@TempDir Path dir) throws Exception {
        var store = new DurableStore(dir.resolve("caltevel-factions"));
        assertNull(store.read("contracts.json"));
        store.write("contracts.json", "{\"format\":1,\"long\":\"" + "x".repeat(10_000) + "\"}");
        store.write("contracts.json", "{\"format\":1} ü");
        assertEquals("{\"format\":1} ü", store.read("contracts.json"));
        try (var files = Files.list(dir.resolve("caltevel-factions"))) { assertEquals(1, files.count(), "temp file left behind"); }
    }
}
