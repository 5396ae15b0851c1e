// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands): who runs a command, where, with which permission.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    public static final SimpleCommandExceptionType f_81286_ = new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.player"));
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rotation, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source; worldPosition = pos; this.rotation = rotation; this.level = level; this.permissionLevel = permissionLevel;
        this.textName = textName; this.displayName = displayName; this.server = server; this.entity = entity;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public Entity m_81373_() { return entity; }
    public ServerPlayer m_81375_() throws CommandSyntaxException { if (entity instanceof ServerPlayer p) return p; throw f_81286_.create(); }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return worldPosition; }
    public MinecraftServer m_81377_() { return server; }

    /**
     * broadcastToOps is ignored: unlike Minecraft, success is never relayed to other operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { if (source.m_6999_()) source.m_213846_(message.get()); }
    /**
     * Failure text is passed on unstyled, where Minecraft colours it red.
     */
    public void m_81352_(Component message) { if (source.m_7028_()) source.m_213846_(message); }
}
