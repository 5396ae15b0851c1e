// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions): a checked command error with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    /**
     * Every error made by at carries this one type, where Brigadier uses a specific type from its
     * built-in exception set for each reader and argument error.
     */
    private static final CommandExceptionType PLAIN = new CommandExceptionType() {};
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) { this(type, message, null, -1); }
    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString()); this.type = type; this.message = message; this.input = input; this.cursor = cursor;
    }
    /** Stand-in plumbing: an error with a plain message at the reader's position. */
    public static CommandSyntaxException at(StringReader reader, String message) {
        return new CommandSyntaxException(PLAIN, new LiteralMessage(message), reader.getString(), reader.getCursor());
    }
    @Override public String getMessage() { String c = getContext(); return c == null ? message.getString() : message.getString() + " at position " + cursor + ": " + c; }
    public Message getRawMessage() { return message; }
    public CommandExceptionType getType() { return type; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
    /** Up to ten characters before the error, then the marker. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(input.length(), cursor);
        return (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
}
