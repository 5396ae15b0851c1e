// Stand-in for Brigadier's CommandNode (com.mojang.brigadier.tree): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) { this.command = command; this.requirement = requirement; }

    public abstract String getName();
    /** Stand-in plumbing: reads this node's token; the argument value, or null for a literal. */
    public abstract Object parse(StringReader reader) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Adds a child; a child of the same name is merged into the existing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.getName());
        if (old == null) { children.put(node.getName(), node); return; }
        if (node.getCommand() != null) old.command = node.getCommand();
        for (CommandNode<S> c : node.getChildren()) old.addChild(c);
    }

    /** A literal child matching the next word wins alone; otherwise every argument child is a candidate. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        int end = input.getString().indexOf(' ', input.getCursor());
        String word = input.getString().substring(input.getCursor(), end < 0 ? input.getString().length() : end);
        CommandNode<S> literal = children.get(word);
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        return children.values().stream().filter(c -> c instanceof ArgumentCommandNode).toList();
    }
}
