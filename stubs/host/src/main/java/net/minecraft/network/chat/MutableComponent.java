// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): a component that can have siblings appended.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class MutableComponent implements Component {
    /** Stand-in plumbing: the language table translatable components read (key -> format with %s / %1$s); other areas add entries. */
    public static final Map<String, String> LANG = new HashMap<>(Map.of("permissions.requires.player", "A player is required to run this command here"));
    private final Supplier<String> contents;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(Supplier<String> contents) { this.contents = contents; }

    static String translate(String key, Object[] args) {
        Object[] a = args.clone();
        for (int i = 0; i < a.length; i++) if (a[i] instanceof Component c) a[i] = c.getString();
        try { return String.format(LANG.getOrDefault(key, key), a); } catch (java.util.IllegalFormatException e) { return key; }
    }
    @Override public String getString() { StringBuilder b = new StringBuilder(contents.get()); for (Component c : siblings) b.append(c.getString()); return b.toString(); }
    @Override public List<Component> m_7360_() { return siblings; }
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    @Override public String toString() { return getString(); }
}
