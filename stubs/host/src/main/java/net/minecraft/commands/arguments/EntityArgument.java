// Stand-in for Minecraft's EntityArgument (net.minecraft.commands.arguments): one entity or player (@s, @p, a player name, a UUID).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Comparator;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** The parsed value is the selector text; it is resolved against the source when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(Component.m_237113_("No entity was found"));
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(Component.m_237113_("No player was found"));
    private final boolean playersOnly;

    private EntityArgument(boolean playersOnly) { this.playersOnly = playersOnly; }
    public static EntityArgument m_91449_() { return new EntityArgument(false); }
    public static EntityArgument m_91466_() { return new EntityArgument(true); }
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Entity e = find(context.getSource(), context.getArgument(name, String.class), false);
        if (e == null) throw NO_ENTITY.create();
        return e;
    }
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        if (find(context.getSource(), context.getArgument(name, String.class), true) instanceof ServerPlayer p) return p;
        throw NO_PLAYER.create();
    }

    private static Entity find(CommandSourceStack source, String token, boolean playersOnly) {
        var players = source.m_81377_().m_6846_();
        if (token.equals("@s")) return source.m_81373_();
        if (token.equals("@p")) return players.m_11314_().stream().min(Comparator.comparingDouble((ServerPlayer p) -> p.m_20238_(source.m_81371_()))).orElse(null);
        UUID id;
        try { id = UUID.fromString(token); } catch (IllegalArgumentException e) { return players.m_11255_(token); }
        if (playersOnly) return players.m_11259_(id);
        for (ServerLevel level : source.m_81377_().m_129785_()) { Entity e = level.m_8791_(id); if (e != null) return e; }
        return null;
    }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw CommandSyntaxException.at(reader, "Invalid name or UUID");
            return name;
        }
        reader.skip();
        char kind = reader.canRead() ? reader.read() : ' ';
        // Only @s and @p are accepted, and no bracketed arguments are read. Vanilla also takes @r
        // as a single target, and takes @a or @e when they are narrowed, for example by limit=1;
        // this stub refuses all of these.
        if (kind == 's' || kind == 'p') return "@" + kind;
        reader.setCursor(start);
        throw CommandSyntaxException.at(reader, kind == 'a' || kind == 'e'
                ? (playersOnly ? "Only one player is allowed" : "Only one entity is allowed") + ", but the provided selector allows more than one"
                : "Unknown selector type '@" + kind + "'");
    }
}
