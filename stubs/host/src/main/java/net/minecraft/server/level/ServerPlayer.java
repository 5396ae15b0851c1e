// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): a player on the server; its chat goes to stdout as "[chat <name>] <text>".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0F, profile);
        this.server = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return server; }
    @Override public boolean m_5833_() { return false; }
    @Override public boolean m_7500_() { return false; }
    @Override protected int m_8088_() { return server.m_129944_(m_36316_()); }

    /** Printed for runs to read, and shown on the HUD when the in-JVM client plays this player. */
    @Override public void m_213846_(Component message) {
        System.out.println("[chat " + m_36316_().getName() + "] " + message.getString());
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(m_20148_())) mc.chat(message);
    }

    @Override public void m_5661_(Component message, boolean actionBar) { m_213846_(message); }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            m_284548_().removePlayerImmediately(this);
            m_146912_();
            setLevel(level);
            m_7678_(x, y, z, yRot, xRot);
            level.m_8834_(this);
        } else m_7678_(x, y, z, yRot, xRot);
    }

    /** No respawn screen here: a dead player comes back at once at the level's spawn with full health. */
    @Override public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!f_20890_) return;
        System.out.println("[chat " + m_36316_().getName() + "] You died! (" + source.m_19385_() + ")");
        f_20890_ = false;
        m_21153_(m_21233_());
        m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        m_8999_(m_284548_(), m_284548_().m_220360_().m_123341_() + 0.5, m_284548_().m_220360_().m_123342_(), m_284548_().m_220360_().m_123343_() + 0.5, 0F, 0F);
    }

    /** Hybrid servers only: the Bukkit player (standalone Forge has none). */
    public Object getBukkitEntity() { return java.util.Objects.requireNonNull(server.bukkit, "standalone Forge").apply(this); }
}
