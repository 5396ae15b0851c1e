// Stand-in for a hybrid server's CraftWorld: the Bukkit view of a Forge level, named by its dimension id.
package org.bukkit.craftbukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import org.bukkit.World;

public class CraftWorld implements World {
    private final ServerLevel level;
    CraftWorld(ServerLevel level) { this.level = level; }
    @Override public String getName() { return level.m_46472_().m_135782_().toString(); }
    @Override public UUID getUID() { return UUID.nameUUIDFromBytes(getName().getBytes(StandardCharsets.UTF_8)); }
}
