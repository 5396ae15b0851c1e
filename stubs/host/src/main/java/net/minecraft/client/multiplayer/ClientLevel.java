// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): the client's view of the integrated server's level.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level server;

    /** Shares the chunks and entities of the server level of the same dimension (integrated server). */
    public ClientLevel(Level server) { super(server.m_46472_(), true); this.server = server; }

    @Override public ChunkSource m_7726_() { return server.m_7726_(); }
    @Override public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) { return server.m_6249_(except, box, filter); }
    @Override public List<? extends Player> m_6907_() { return server.m_6907_(); }
}
