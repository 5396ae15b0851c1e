// Stand-in for Minecraft's ServerChunkCache (net.minecraft.server.level): loads and unloads a server level's chunks by tickets, players and spawn.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

public class ServerChunkCache extends ChunkSource {
    /** Chunk radius kept loaded around each player and around the overworld spawn. */
    private static final int VIEW = 10;
    private final ServerLevel level;
    private final Map<Long, LevelChunk> loaded = new HashMap<>();
    /** Unloaded chunks that were changed or hold entities: their blocks, block entities, capabilities and entities wait here for the next load. */
    private final Map<Long, LevelChunk> stored = new HashMap<>();
    private final Map<Long, List<Ticket>> tickets = new HashMap<>();
    /** Chunks forced by ServerLevel.m_8602_. */
    final Set<Long> forced = new HashSet<>();
    private final List<Pending> pending = new ArrayList<>();
    /** Loaded chunks whose saved entities ServerLevel's next tick makes again. */
    final List<LevelChunk> arrived = new ArrayList<>();
    /** Game time of each chunk's last synchronous load. */
    private final Map<Long, Long> lastUse = new HashMap<>();

    private static final class Ticket {
        final TicketType<?> type; final int radius; final Object value; long since;
        Ticket(TicketType<?> type, int radius, Object value) { this.type = type; this.radius = radius; this.value = value; }
    }

    private record Pending(int x, int z, long asked, CompletableFuture<ChunkAccess> future) {}

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /** A chunk loaded synchronously stays at least until the end of the next tick, like vanilla's short-lived ticket. */
    @Override public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk c = loaded.get(ChunkPos.m_45589_(x, z));
        if (c == null && load) { c = load(x, z); lastUse.put(ChunkPos.m_45589_(x, z), level.m_46467_()); }
        return c;
    }

    private LevelChunk load(int x, int z) {
        long k = ChunkPos.m_45589_(x, z);
        boolean fresh = !stored.containsKey(k) && !Files.exists(file(x, z));
        LevelChunk c = unloaded(x, z);
        stored.remove(k);
        loaded.put(k, c);
        if (!c.entities.isEmpty()) arrived.add(c);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(c, fresh));
        return c;
    }

    /** A chunk that is not loaded: the changed one kept in memory, else the one saved in the world folder, else a new one. */
    private LevelChunk unloaded(int x, int z) {
        LevelChunk c = stored.get(ChunkPos.m_45589_(x, z));
        if (c != null) return c;
        c = new LevelChunk(level, new ChunkPos(x, z));
        try { if (Files.exists(file(x, z))) c.load(TagParser.m_129359_(Files.readString(file(x, z)))); } catch (Exception e) { throw new IllegalStateException("Unreadable chunk " + file(x, z), e); }
        return c;
    }

    /** Plumbing for ServerLevel: an entity left in a chunk that is not loaded is saved with that chunk (made again at its next load). */
    void store(long k, CompoundTag entity) {
        LevelChunk c = unloaded((int) k, (int) (k >> 32));
        c.entities.add(entity);
        c.m_8092_(true);
        stored.put(k, c);
    }

    private Path file(int x, int z) { return level.m_7654_().m_129843_(LevelResource.f_78182_).resolve("region/" + level.m_46472_().m_135782_().m_135815_() + "/" + x + "." + z + ".snbt"); }

    /** Plumbing: writes every changed chunk, loaded or not, and every loaded one with entities in it, to the world folder (the server's save at stop). */
    public void save() throws IOException {
        Map<Long, ListTag> live = level.entityTags();
        for (Map<Long, LevelChunk> chunks : List.of(loaded, stored)) for (LevelChunk c : chunks.values()) {
            ListTag in = chunks == loaded ? live.get(c.m_7697_().m_45588_()) : null;
            if (!c.m_6344_() && in == null) continue;
            Path f = file(c.m_7697_().f_45578_, c.m_7697_().f_45579_);
            CompoundTag tag = c.save();
            if (in != null) tag.m_128437_("Entities", 10).addAll(in);
            Files.createDirectories(f.getParent());
            Files.writeString(f, tag.toString());
        }
    }

    /** Completed at once for a loaded chunk; otherwise the chunk is loaded and the future completed on a later tick. */
    public CompletableFuture<ChunkAccess> m_8431_(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk c = m_7131_(x, z);
        if (c != null || !load) return CompletableFuture.completedFuture(c);
        Pending p = new Pending(x, z, level.m_46467_(), new CompletableFuture<>());
        pending.add(p);
        return p.future;
    }

    /** Adds the ticket, or renews the equal one (same type, radius and key by the type's comparator). */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        List<Ticket> list = tickets.computeIfAbsent(pos.m_45588_(), k -> new ArrayList<>());
        Ticket t = find(list, type, radius, value);
        if (t == null) list.add(t = new Ticket(type, radius, value));
        t.since = level.m_46467_();
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        List<Ticket> list = tickets.get(pos.m_45588_());
        if (list == null) return;
        list.remove(find(list, type, radius, value));
        if (list.isEmpty()) tickets.remove(pos.m_45588_());
    }

    @SuppressWarnings("unchecked")
    private static <T> Ticket find(List<Ticket> list, TicketType<T> type, int radius, T value) {
        for (Ticket t : list) if (t.type == type && t.radius == radius && type.comparator.compare((T) t.value, value) == 0) return t;
        return null;
    }

    /** Expires timed tickets, loads every kept chunk, completes futures asked on earlier ticks and unloads the rest. */
    public void m_201698_(BooleanSupplier haveTime, boolean tickChunks) {
        long now = level.m_46467_();
        for (Iterator<List<Ticket>> it = tickets.values().iterator(); it.hasNext(); ) {
            List<Ticket> list = it.next();
            list.removeIf(t -> t.type.timeout > 0 && now - t.since > t.type.timeout);
            if (list.isEmpty()) it.remove();
        }
        Set<Long> keep = new HashSet<>(forced);
        tickets.forEach((k, list) -> { for (Ticket t : list) square(keep, (int) (long) k, (int) (k >> 32), t.radius); });
        for (Player p : level.m_6907_()) square(keep, (int) Math.floor(p.m_20185_()) >> 4, (int) Math.floor(p.m_20189_()) >> 4, VIEW);
        if (level.m_46472_() == Level.f_46428_) square(keep, level.m_220360_().m_123341_() >> 4, level.m_220360_().m_123343_() >> 4, VIEW);
        for (long k : keep) if (!loaded.containsKey(k)) load((int) k, (int) (k >> 32));
        for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
            Pending p = it.next();
            if (p.asked >= now) continue;
            it.remove();
            LevelChunk c = (LevelChunk) m_7587_(p.x, p.z, ChunkStatus.f_62326_, true);
            lastUse.put(ChunkPos.m_45589_(p.x, p.z), now);
            p.future.complete(c);
        }
        for (Iterator<Map.Entry<Long, LevelChunk>> it = loaded.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, LevelChunk> e = it.next();
            if (keep.contains(e.getKey()) || now - lastUse.getOrDefault(e.getKey(), Long.MIN_VALUE / 2) <= 1) continue;
            it.remove();
            lastUse.remove(e.getKey());
            if (e.getValue().m_6344_()) stored.put(e.getKey(), e.getValue());
            else e.getValue().invalidateCaps();
        }
    }

    private static void square(Set<Long> keep, int cx, int cz, int r) {
        for (int x = cx - r; x <= cx + r; x++) for (int z = cz - r; z <= cz + r; z++) keep.add(ChunkPos.m_45589_(x, z));
    }
}
