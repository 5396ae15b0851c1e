// Stand-in for a hybrid server's CraftPlayer: the Bukkit view of the Forge player with the same UUID (online or not).
package org.bukkit.craftbukkit;

import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {
    private final CraftServer server; private final UUID id;
    CraftPlayer(CraftServer server, UUID id) { this.server = server; this.id = id; }
    private ServerPlayer forge() { return server.minecraft.m_6846_().m_11259_(id); }
    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { ServerPlayer p = forge(); return p == null ? null : p.m_36316_().getName(); }
    @Override public World getWorld() { ServerPlayer p = forge(); return p == null ? null : new CraftWorld(p.m_284548_()); }
    @Override public boolean hasPermission(String node) { return server.hasPermission(id, node); }
    @Override public Server getServer() { return server; }
}
