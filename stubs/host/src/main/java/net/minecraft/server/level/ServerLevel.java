// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): a server dimension with its chunk cache and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunks = new ServerChunkCache(this);
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    /** The players among the entities, in the same order. */
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The section each entity was last seen in, for EntityEvent.EnteringSection. */
    private final Map<Entity, Long> sections = new HashMap<>();
    private final BlockPos spawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(dimension, false); this.server = server; }

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public ServerChunkCache m_7726_() { return chunks; }

    public BlockPos m_220360_() { return spawn; }

    public void m_8615_(long time) { dayTime = time; }

    /** Forces (loading it now) or releases a chunk; true when its forced state changed. */
    public boolean m_8602_(int x, int z, boolean add) {
        long k = ChunkPos.m_45589_(x, z);
        boolean changed = add ? chunks.forced.add(k) : chunks.forced.remove(k);
        if (changed && add) m_6325_(x, z);
        return changed;
    }

    public Entity m_8791_(UUID id) {
        Entity e = entities.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    @Override public boolean m_7967_(Entity e) { return add(e); }

    public void m_8834_(ServerPlayer player) { add(player); }

    /** Joins the entity unless it is removed, its UUID is taken by a live one or EntityJoinLevelEvent is cancelled. */
    private boolean add(Entity e) {
        Entity old = entities.get(e.m_20148_());
        if (old != null && old.m_213877_()) leave(old);
        if (e.m_213877_() || entities.containsKey(e.m_20148_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entities.put(e.m_20148_(), e);
        if (e instanceof ServerPlayer p) players.add(p);
        sections.put(e, section(e));
        return true;
    }

    /** Plumbing for PlayerList: takes a logging-out player out of the level now. */
    public void removePlayerImmediately(ServerPlayer player) {
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        leave(player);
    }

    private void leave(Entity e) {
        if (entities.remove(e.m_20148_(), e)) { players.remove(e); sections.remove(e); MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this)); }
    }

    private static long section(Entity e) {
        BlockPos p = e.m_20183_();
        return SectionPos.m_123209_(p.m_123341_() >> 4, p.m_123342_() >> 4, p.m_123343_() >> 4);
    }

    private static long chunk(Entity e) { return ChunkPos.m_45589_((int) Math.floor(e.m_20185_()) >> 4, (int) Math.floor(e.m_20189_()) >> 4); }

    private boolean loaded(long chunk) { return chunks.m_5563_((int) chunk, (int) (chunk >> 32)); }

    @Override public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players) if (!p.m_213877_()) out.add(p);
        return out;
    }

    /** Plumbing: the NBT of every entity but players, by the chunk it stands in (what the server's save stores with each chunk). */
    Map<Long, ListTag> entityTags() {
        Map<Long, ListTag> out = new HashMap<>();
        for (Entity e : entities.values()) { CompoundTag t = new CompoundTag(); if (!(e instanceof Player) && e.m_20223_(t)) out.computeIfAbsent(chunk(e), k -> new ListTag()).add(t); }
        return out;
    }

    /**
     * One game tick: time, chunks, the entities saved with newly loaded chunks made again (same UUID), entity ticks
     * (players tick with the server), then the entity sweep, which saves an entity outside the loaded chunks with its chunk.
     */
    public void m_8793_(BooleanSupplier haveTime) {
        gameTime++;
        dayTime++;
        chunks.m_201698_(haveTime, true);
        while (!chunks.arrived.isEmpty()) {
            LevelChunk c = chunks.arrived.remove(0);
            if (chunks.m_7131_(c.m_7697_().f_45578_, c.m_7697_().f_45579_) != c) continue;
            for (Tag t : c.entities) {
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(((CompoundTag) t).m_128461_("id")));
                Entity e = type == null ? null : type.m_20615_(this);
                if (e != null) { e.m_20258_((CompoundTag) t); add(e); }
            }
            c.entities = new ListTag();
            c.m_8092_(true);
        }
        for (Entity e : new ArrayList<>(entities.values()))
            if (!(e instanceof Player) && !e.m_213877_() && loaded(chunk(e))) e.m_8119_();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.m_213877_()) { leave(e); continue; }
            if (!(e instanceof Player) && !loaded(chunk(e))) {
                CompoundTag t = new CompoundTag();
                if (e.m_20223_(t)) chunks.store(chunk(e), t);
                e.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
                leave(e);
                continue;
            }
            long s = section(e);
            Long old = sections.put(e, s);
            if (old != null && old != s) MinecraftForge.EVENT_BUS.post(new EntityEvent.EnteringSection(e, old, s));
        }
    }
}
