// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier): the command tree, its parser and executor.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    // The host's wording (vanilla replaces Brigadier's built-in messages).
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole line down the tree (only nodes the source may use), then runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> p = parse(root, new StringReader(input), source, new Parse<>(new HashMap<>(), null, 0, null, List.of()));
        StringReader reader = p.reader;
        if (reader.canRead()) {
            if (p.errors.size() == 1) throw p.errors.get(0);
            throw CommandSyntaxException.at(reader, p.depth == 0 ? UNKNOWN : "Incorrect argument for command");
        }
        if (p.command == null) throw CommandSyntaxException.at(reader, UNKNOWN);
        // Runs only the last node's command with the given source; this stub never follows
        // redirects or forks, unlike Brigadier, whose execute can switch the source or run the
        // command once per forked source.
        return p.command.run(new CommandContext<>(source, input, p.args, p.command));
    }

    private record Parse<S>(Map<String, Object> args, Command<S> command, int depth, StringReader reader, List<CommandSyntaxException> errors) {}

    /** Tries every usable child fitting the next token; the best candidate consumed all input, then had the fewest errors. */
    private Parse<S> parse(CommandNode<S> node, StringReader original, S source, Parse<S> sofar) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> args = new HashMap<>(sofar.args);
            try {
                Object value = child.parse(reader);
                if (value != null) args.put(child.getName(), value);
                if (reader.canRead() && reader.peek() != ' ')
                    throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException ex) { errors.add(ex); continue; }
            Parse<S> here = new Parse<>(args, child.getCommand(), sofar.depth + 1, reader, List.of());
            if (reader.canRead(2)) { reader.skip(); here = parse(child, reader, source, here); }
            if (best == null || best.reader.canRead() && (!here.reader.canRead() || here.errors.size() < best.errors.size())) best = here;
        }
        return best != null ? best : new Parse<>(sofar.args, sofar.command, sofar.depth, original, errors);
    }
}
