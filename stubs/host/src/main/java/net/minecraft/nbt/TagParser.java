// Stand-in for Minecraft's TagParser (net.minecraft.nbt): reads SNBT text back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Pattern;

public class TagParser {
    private static final String REAL = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", WHOLE = "[-+]?(?:0|[1-9][0-9]*)";
    private static final Pattern FLOAT = p(REAL + "f"), DOUBLE = p(REAL + "d"), DOUBLE_PLAIN = p("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?"),
            BYTE = p(WHOLE + "b"), LONG = p(WHOLE + "l"), INT = p(WHOLE);
    private final StringReader reader;

    private static Pattern p(String s) { return Pattern.compile(s, Pattern.CASE_INSENSITIVE); }
    public TagParser(StringReader reader) { this.reader = reader; }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException { return new TagParser(new StringReader(text)).m_129373_(); }

    /** One compound and nothing after it. */
    public CompoundTag m_129373_() throws CommandSyntaxException {
        CompoundTag tag = m_129371_();
        reader.skipWhitespace();
        if (reader.canRead()) throw CommandSyntaxException.at(reader, "Unexpected trailing data");
        return tag;
    }

    public Tag m_129402_() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected value");
        char c = reader.peek();
        if (c == '{') return m_129371_();
        if (c == '[') return reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';' ? readArray() : readList();
        return typedValue();
    }

    public CompoundTag m_129371_() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            reader.skipWhitespace();
            int keyStart = reader.getCursor();
            String key = reader.canRead() ? reader.readString() : "";
            // Only an unmoved cursor counts as a missing key here, so a quoted empty key as in
            // {"":1} is accepted, while Minecraft's parser rejects any empty key.
            if (reader.getCursor() == keyStart) { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Expected key"); }
            expect(':');
            tag.m_128365_(key, m_129402_());
            if (!separator()) break;
            if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected key");
        }
        expect('}');
        return tag;
    }

    private Tag typedValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        int start = reader.getCursor();
        if (StringReader.isQuotedStringStart(reader.peek())) return StringTag.m_129297_(reader.readQuotedString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Expected value"); }
        return type(s);
    }

    /**
     * A short with an s suffix, such as 5s, matches no pattern here and becomes a StringTag,
     * whereas Minecraft's TagParser gives a ShortTag.
     */
    private static Tag type(String s) {
        try {
            String n = s.substring(0, s.length() - 1);
            if (FLOAT.matcher(s).matches()) return FloatTag.m_128566_(Float.parseFloat(n));
            if (BYTE.matcher(s).matches()) return ByteTag.m_128266_(Byte.parseByte(n));
            if (LONG.matcher(s).matches()) return LongTag.m_128882_(Long.parseLong(n));
            if (INT.matcher(s).matches()) return IntTag.m_128679_(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return DoubleTag.m_128500_(Double.parseDouble(n));
            if (DOUBLE_PLAIN.matcher(s).matches()) return DoubleTag.m_128500_(Double.parseDouble(s));
            if (s.equalsIgnoreCase("true")) return ByteTag.f_128260_;
            if (s.equalsIgnoreCase("false")) return ByteTag.f_128259_;
        } catch (NumberFormatException ignored) {}
        return StringTag.m_129297_(s);
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        reader.skipWhitespace();
        if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected value");
        ListTag list = new ListTag();
        while (reader.peek() != ']') {
            int start = reader.getCursor();
            Tag t = m_129402_();
            if (!list.isEmpty() && list.m_7264_() != t.m_7060_()) { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Can't insert tag of type " + t.m_7060_() + " into list of type " + list.m_7264_()); }
            list.add(t);
            if (!separator()) break;
            if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected value");
        }
        expect(']');
        return list;
    }

    /** Only int arrays ([I;...], how UUIDs are stored) are read. */
    private Tag readArray() throws CommandSyntaxException {
        expect('[');
        if (reader.read() != 'I') { reader.setCursor(reader.getCursor() - 1); throw CommandSyntaxException.at(reader, "Invalid array type '" + reader.peek() + "'"); }
        reader.skip();
        reader.skipWhitespace();
        java.util.List<Integer> values = new java.util.ArrayList<>();
        while (reader.canRead() && reader.peek() != ']') {
            int at = reader.getCursor();
            if (!(m_129402_() instanceof IntTag t)) { reader.setCursor(at); throw CommandSyntaxException.at(reader, "Can't insert that tag into an int array"); }
            values.add(t.m_7047_());
            if (!separator()) break;
        }
        expect(']');
        return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); return true; }
        return false;
    }
    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == c) reader.skip();
        else throw CommandSyntaxException.at(reader, "Expected '" + c + "'");
    }
}
