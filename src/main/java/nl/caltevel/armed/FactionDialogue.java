/*
 * Loads the faction dialogue book from a config directory, copying the bundled default in first if
 * the file is absent. Bundled aftermath lines are merged into it once, and the revision marker
 * written with them stops later merges. The rewritten file is saved through a temporary file after
 * a one-time backup. The constructor then requires six factions to each have five non-empty
 * topics. line picks a line from a faction topic, falling back to the common section.
 */
package nl.caltevel.armed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import nl.caltevel.armed.core.LifeRules;

final class FactionDialogue {
    private final JsonObject book;

    /**
     * Merging runs before validation, so aftermath lines can fill topics that the copied file
     * lacks; a missing resource or any missing or empty topic makes construction fail.
     */
    FactionDialogue(Path directory) throws Exception {
        Path file = directory.resolve("faction-dialogue.json");
        if (!Files.exists(file)) try (InputStream in = FactionDialogue.class.getResourceAsStream("/data/caltevel_armed_npcs/dialogue/factions.json")) {
            if (in == null) throw new IllegalStateException("Missing faction dialogue");
            Files.copy(in, file);
        }
        book = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        mergeAftermath(file);
        for (String faction : List.of("bandits", "organized_crime", "cartel", "military", "elite_military", "mercenaries"))
            for (String topic : List.of("lore", "outbreak", "haven", "future", "greeting"))
                if (!book.has(faction) || !book.getAsJsonObject(faction).has(topic) || book.getAsJsonObject(faction).getAsJsonArray(topic).isEmpty())
                    throw new IllegalArgumentException("Missing dialogue " + faction + "/" + topic);
    }

    private void mergeAftermath(Path file) throws Exception {
        // Once the marker is present, the merge and rewrite are skipped, so later edits to the
        // file are left alone.
        if (book.has("_caltevelAftermathRevision")) return;
        try (InputStream input = FactionDialogue.class.getResourceAsStream("/data/caltevel_armed_npcs/dialogue/aftermath.json")) {
            if (input == null) throw new IllegalStateException("Missing aftermath lore");
            JsonObject additions = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> faction : additions.entrySet()) {
                JsonObject dest = book.has(faction.getKey()) ? book.getAsJsonObject(faction.getKey()) : new JsonObject();
                for (Map.Entry<String, JsonElement> topic : faction.getValue().getAsJsonObject().entrySet()) {
                    JsonArray lines = dest.has(topic.getKey()) ? dest.getAsJsonArray(topic.getKey()) : new JsonArray();
                    // Appends only lines not already present by JSON equality, so existing arrays
                    // are extended in place, and new factions or topics are created as needed.
                    for (JsonElement line : topic.getValue().getAsJsonArray()) if (!lines.contains(line)) lines.add(line.deepCopy());
                    dest.add(topic.getKey(), lines);
                }
                book.add(faction.getKey(), dest);
            }
        }
        book.addProperty("_caltevelAftermathRevision", 1);
        // The backup is taken only if none exists, and the disk still holds the unmerged file at
        // this point.
        Path backup = file.resolveSibling("faction-dialogue.pre-0.5.8.json");
        if (!Files.exists(backup)) Files.copy(file, backup);
        Path temp = file.resolveSibling("faction-dialogue.json.tmp");
        Files.writeString(temp, ArmedMod.JSON.toJson(book), StandardCharsets.UTF_8);
        try {
            // Replaces the file atomically where the file system allows it, and otherwise falls
            // back to a plain replacing move.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException unsupported) {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Falls back from an unknown faction to common, from a missing topic to common, and from a
     * topic missing in common to common's trust lines; floorMod keeps negative seeds in range, so
     * seed -7 over 5 lines gives 3, and an empty array throws ArithmeticException.
     */
    String line(String faction, String topic, long cursor, int seed) {
        JsonObject section = book.has(faction) ? book.getAsJsonObject(faction) : book.getAsJsonObject("common");
        if (!section.has(topic)) section = book.getAsJsonObject("common");
        JsonArray lines = section.has(topic) ? section.getAsJsonArray(topic) : book.getAsJsonObject("common").getAsJsonArray("trust");
        return lines.get(LifeRules.line(cursor, Math.floorMod(seed, lines.size()), lines.size())).getAsString();
    }
}
