// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): a literal or translatable component, its text read on demand.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class MutableComponent implements Component {
    /** Stand-in plumbing: the language table translatable components read (key -> format with %s / %1$s); other areas add entries. */
    public static final Map<String, String> LANG = new HashMap<>(Map.of("permissions.requires.player", "A player is required to run this command here"));
    private final Supplier<String> contents;

    MutableComponent(Supplier<String> contents) { this.contents = contents; }

    static String translate(String key, Object[] args) {
        Object[] a = args.clone();
        for (int i = 0; i < a.length; i++) if (a[i] instanceof Component c) a[i] = c.getString();
        try { return String.format(LANG.getOrDefault(key, key), a); } catch (java.util.IllegalFormatException e) { return key; }
    }
    @Override public String getString() { return contents.get(); }
    @Override public String toString() { return getString(); }
}
