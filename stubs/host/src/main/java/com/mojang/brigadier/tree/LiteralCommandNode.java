// Stand-in for Brigadier's LiteralCommandNode (com.mojang.brigadier.tree): a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) { super(command, requirement); this.literal = literal; }
    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }
    /**
     * Returns null and records nothing, where Brigadier's parse adds this node and its text range
     * to a context builder.
     */
    @Override public Object parse(StringReader reader) throws CommandSyntaxException {
        int end = reader.getCursor() + literal.length();
        if (reader.getString().startsWith(literal, reader.getCursor()) && (end == reader.getString().length() || reader.getString().charAt(end) == ' ')) { reader.setCursor(end); return null; }
        throw CommandSyntaxException.at(reader, "Expected literal " + literal);
    }
}
