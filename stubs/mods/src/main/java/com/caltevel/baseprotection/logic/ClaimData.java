// Stand-in for the gzbaseprotection mod's ClaimData: a server's base claims (origin and radius, full height), indexed by dimension and chunk.
package com.caltevel.baseprotection.logic;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class ClaimData {
    private static final Map<MinecraftServer, ClaimData> DATA = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<String, Map<Long, Set<Integer>>> byChunk = new HashMap<>();
    private final Map<Integer, Claim> claims = new HashMap<>();

    /** A claim covers, at every height, the circle of its radius around origin + (1, 0, 1), the centre the callers measure from. */
    public static class Claim {
        public final int id; public final String dimension; public final BlockPos origin; public final int radius;
        Claim(int id, String dimension, BlockPos origin, int radius) { this.id = id; this.dimension = dimension; this.origin = origin; this.radius = radius; }
        boolean covers(int x, int z) { long dx = x - (origin.m_123341_() + 1L), dz = z - (origin.m_123343_() + 1L); return dx * dx + dz * dz <= (long) radius * radius; }
        @Override public String toString() { return "claim " + id + " " + dimension + " " + origin.m_123341_() + ", " + origin.m_123342_() + ", " + origin.m_123343_() + " radius " + radius; }
    }

    public static ClaimData get(MinecraftServer server) { return DATA.computeIfAbsent(server, s -> new ClaimData()); }

    /** The claim covering pos in that level, or null. */
    public synchronized Claim find(ServerLevel level, BlockPos pos) {
        for (int id : byChunk.getOrDefault(dimension(level), Map.of()).getOrDefault(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4), Set.of()))
            if (claims.get(id).covers(pos.m_123341_(), pos.m_123343_())) return claims.get(id);
        return null;
    }

    /** Adds a claim (plumbing for the launcher's `claim` verb, as the mod's claim block would) and indexes every chunk it reaches. */
    public synchronized Claim claim(ServerLevel level, BlockPos origin, int radius) {
        Claim c = new Claim(claims.size() + 1, dimension(level), origin, radius);
        claims.put(c.id, c);
        int cx = origin.m_123341_() + 1, cz = origin.m_123343_() + 1;
        for (int x = (cx - radius) >> 4; x <= (cx + radius) >> 4; x++) for (int z = (cz - radius) >> 4; z <= (cz + radius) >> 4; z++)
            byChunk.computeIfAbsent(c.dimension, d -> new HashMap<>()).computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new HashSet<>()).add(c.id);
        return c;
    }

    private static String dimension(ServerLevel level) { return level.m_46472_().m_135782_().toString(); }
}
