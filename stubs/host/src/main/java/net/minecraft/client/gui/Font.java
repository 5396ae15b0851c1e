// Stand-in for Minecraft's Font (net.minecraft.client.gui): a fixed metric of 6 px per character, 9 px lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6, LINE_HEIGHT = 9;

    /** A wrapped line as {@link #m_92923_} makes it; GuiGraphics paints its text. */
    public record Line(String text) implements FormattedCharSequence {}

    public int m_92895_(String s) { return s == null ? 0 : s.length() * CHAR_WIDTH; }
    public String m_92834_(String s, int width) { return s.substring(0, Math.min(s.length(), Math.max(0, width / CHAR_WIDTH))); }

    /** Word wrap: lines break at spaces (dropped) and newlines; a word longer than the width is cut. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() <= max) { line.append(' ').append(word); continue; }
                if (line.length() > 0) { lines.add(new Line(line.toString())); line.setLength(0); }
                while (word.length() > max) { lines.add(new Line(word.substring(0, max))); word = word.substring(max); }
                line.append(word);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }
}
