// Stand-in for Minecraft's StringTag (net.minecraft.nbt): a string NBT value.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }
    public static StringTag m_129297_(String s) { return new StringTag(s); }
    @Override public byte m_7060_() { return 8; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return data; }
    @Override public String toString() { return m_129303_(data); }
    @Override public boolean equals(Object o) { return this == o || o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }

    /** Quotes with ", or with ' when the first quote inside is a "; backslashes and that quote are escaped. */
    public static String m_129303_(String s) {
        char quote = 0;
        for (int i = 0; i < s.length() && quote == 0; i++) if (s.charAt(i) == '"') quote = '\''; else if (s.charAt(i) == '\'') quote = '"';
        if (quote == 0) quote = '"';
        StringBuilder b = new StringBuilder().append(quote);
        for (int i = 0; i < s.length(); i++) { char c = s.charAt(i); if (c == '\\' || c == quote) b.append('\\'); b.append(c); }
        return b.append(quote).toString();
    }
}
