// Stand-in for Brigadier's StringReader (com.mojang.brigadier): a cursor over command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public StringReader(StringReader other) { string = other.string; cursor = other.cursor; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char peek(int offset) { return string.charAt(cursor + offset); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }
    public static boolean isQuotedStringStart(char c) { return c == '"' || c == '\''; }
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '.' || peek() == '-')) skip();
        String number = string.substring(start, cursor);
        // Errors here carry the stub's single plain type from CommandSyntaxException.at, where
        // Brigadier gives each reader error its own built-in exception type.
        if (number.isEmpty()) throw CommandSyntaxException.at(this, "Expected integer");
        try { return Integer.parseInt(number); } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.at(this, "Invalid integer '" + number + "'");
        }
    }
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }
    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char q = peek();
        if (!isQuotedStringStart(q)) throw CommandSyntaxException.at(this, "Expected quote to start a string");
        skip();
        return readStringUntil(q);
    }
    public String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder b = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != terminator && c != '\\') { cursor--; throw CommandSyntaxException.at(this, "Invalid escape sequence '\\" + c + "' in quoted string"); }
                b.append(c); escaped = false;
            } else if (c == '\\') escaped = true;
            else if (c == terminator) return b.toString();
            else b.append(c);
        }
        throw CommandSyntaxException.at(this, "Unclosed quoted string");
    }
    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char c = peek();
        if (isQuotedStringStart(c)) { skip(); return readStringUntil(c); }
        return readUnquotedString();
    }
}
