/*
 * Runs player contract missions from request to restoration. Board actions create a mission and
 * queue it in `work`. `tick` advances one queued mission per call: it searches for a site by
 * loading chunks and surveying terrain, places the structure from a `WorldJournal`, and later
 * restores the site in cleanup. Player events (approach, kills, objectives, prisoner, movement)
 * move a mission from TRAVEL to ACTIVE and then to completion, rewards and cleanup. Shared state
 * lives in `Contracts.State` and is saved to contracts.json after almost every change, with each
 * journal persisted separately so `start` can recover interrupted setups and payments. An
 * exception routed to `failure` sets `healthy` to false, which stops ticking and player actions
 * until restart.
 */
package nl.caltevel.armed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import nl.caltevel.armed.core.Contracts;
import nl.caltevel.armed.core.DurableStore;
import nl.caltevel.armed.core.Progression;
import nl.caltevel.armed.core.RewardRules;
import nl.caltevel.armed.integration.PluginBridge;

public final class MissionService {
    public final MinecraftServer server;
    public Settings settings;
    public final RewardCatalog rewardCatalog = new RewardCatalog();
    public final SquadCoordinator squads = new SquadCoordinator();
    public Contracts.State state;
    public final PluginBridge plugins = new PluginBridge();
    private final DurableStore store;
    /**
     * In-memory journal per mission. Filled when a site is reserved or reloaded from poi-<id>.json
     * by `start`, and removed when cleanup finishes.
     */
    private final Map<UUID, WorldJournal> journals = new HashMap<>();
    /**
     * Round-robin queue of missions needing per-tick work. `tick` takes the front entry and
     * re-appends it only while the mission is still SEARCHING, PLACING or CLEANUP and not already
     * queued.
     */
    private final ArrayDeque<UUID> work = new ArrayDeque<>();
    /**
     * Number of candidate sites generated per mission, compared against `settings.searchBudget`
     * and used to pick the distance band.
     */
    private final Map<UUID, Integer> searches = new HashMap<>();
    /**
     * Extra entities registered per mission through `trackTemporary`, so cleanup can discard them
     * together with enemies and prisoner.
     */
    private final Map<UUID, Set<UUID>> temporary = new HashMap<>();
    public void forgetTemporary(UUID mission, UUID entity) { var value = temporary.get(mission); if (value != null) value.remove(entity); }
    public void trackTemporary(UUID mission, UUID entity) { temporary.computeIfAbsent(mission, ignored -> new HashSet<>()).add(entity); }
    /**
     * Last Mission Board position each player opened; `startContract` requires the player to still
     * be near it and the block to still be a board.
     */
    private final Map<UUID, BlockPos> boards = new HashMap<>();
    /**
     * Time of each player's last accepted action, used by the 200 ms throttle in `action`.
     */
    private final Map<UUID, Long> rate = new HashMap<>();
    /**
     * Last action error per player, cleared at the start of each accepted action and sent in
     * `snapshot`.
     */
    private final Map<UUID, String> errors = new HashMap<>();
    // A candidate site: the center chunk first, then every other chunk of the 49x49 footprint.
    private static final class Candidate {
        final int x;
        final int z;
        final List<ChunkPos> chunks = new ArrayList<>();
        /**
         * Count of entries in `chunks` whose load has completed; reaching 1 triggers the probe,
         * reaching `chunks.size()` starts the survey.
         */
        int index;
        /**
         * Count of chunks retained through `TerrainSite.retain`, always a prefix of `chunks`; it
         * runs one ahead of `index` while a request is pending, so release also covers the
         * in-flight chunk.
         */
        int held;
        /**
         * Time the pending chunk was requested, for the 30-second chunk timeout.
         */
        long requested;
        CompletableFuture<?> pending;
        /**
         * Created once every chunk is loaded and stepped a few columns per call until it finishes.
         */
        TerrainSite.Survey survey;
        Candidate(int x, int z) {
            this.x = x;
            this.z = z;
            // `>> 4` is an arithmetic shift, so negative coordinates floor correctly: x = -1 gives
            // chunk -1, not 0.
            var center = new ChunkPos(x >> 4, z >> 4);
            chunks.add(center);
            // Covers every chunk touched by the span x - GUARD through x + GUARD, inclusive. For
            // example a span of blocks 0..47 covers chunks 0, 1 and 2. The center is skipped here
            // because it was already added first.
            for (int cx = (x - StructurePlans.GUARD) >> 4; cx <= (x + StructurePlans.GUARD) >> 4; cx++)
                for (int cz = (z - StructurePlans.GUARD) >> 4; cz <= (z + StructurePlans.GUARD) >> 4; cz++) {
                    var pos = new ChunkPos(cx, cz);
                    if (!pos.equals(center)) chunks.add(pos);
                }
        }
    }
    /**
     * Per-mission search statistics, logged either when a site is reserved or when `cancel` ends
     * the search.
     */
    private static final class SearchAudit {
        int attempts;
        int chunks;
        /**
         * A TreeMap keeps rejection reasons sorted in the logged text.
         */
        final Map<String, Integer> rejects = new TreeMap<>();
        /**
         * Chunk keys of candidate centers already tried, so a second candidate landing in the same
         * chunk is rejected as a duplicate.
         */
        final Set<Long> visited = new HashSet<>();
        // Counts rejections by reason prefix (text before the first ':').
        void reject(String reason) { rejects.merge(reason.split(":", 2)[0], 1, Integer::sum); }
        public String toString() {
            return "attempts=" + attempts + " chunksRequested=" + chunks + " rejections=" + rejects;
        }
    }
    /**
     * Missions whose current candidate has passed the biome and first protection check; it stops
     * those checks repeating on every survey step and is cleared by `releaseCandidate`.
     */
    private final Set<UUID> candidateProtection = new HashSet<>();
    private final Map<UUID, SearchAudit> searchAudits = new HashMap<>();
    private final Map<UUID, Candidate> candidates = new HashMap<>();
    /**
     * Start time of each mission's search, taken on its first search call and compared with
     * `searchTimeout` seconds.
     */
    private final Map<UUID, Long> searchStarted = new HashMap<>();
    /**
     * Start time of placement, compared with `placementTimeout` seconds.
     */
    private final Map<UUID, Long> placementStarted = new HashMap<>();
    /**
     * Drops the current candidate and releases its retained chunks. Chunks are retained in list
     * order, so releasing indices 0 to held - 1 releases exactly those retained. Returns without
     * releasing when there is no candidate or the mission's level cannot be resolved.
     */
    private void releaseCandidate(Contracts.Mission mission) {
        candidateProtection.remove(mission.id);
        var candidate = candidates.remove(mission.id);
        var level = level(mission);
        if (candidate == null || level == null) return;
        for (int i = 0; i < candidate.held; i++) {
            var chunk = candidate.chunks.get(i);
            TerrainSite.release(level, chunk.f_45578_, chunk.f_45579_, mission.id);
        }
    }
    /**
     * A rejection discards the candidate, so the next search call generates a fresh site and uses
     * up another attempt; the reason stays in `diagnostic` for later cancel messages.
     */
    private void reject(Contracts.Mission mission, String reason) {
        mission.diagnostic = reason;
        searchAudits.computeIfAbsent(mission.id, ignored -> new SearchAudit()).reject(reason);
        releaseCandidate(mission);
    }
    /**
     * Total chunks currently retained by all in-progress searches.
     */
    int heldSearchChunks() { return candidates.values().stream().mapToInt(candidate -> candidate.held).sum(); }
    /**
     * Only `at` is compared, so deadlines are ordered purely by time. `kind` is either "offline"
     * or "inactivity", and `schedule` keeps at most one of each per mission.
     */
    private record Deadline(long at, UUID mission, String kind) implements Comparable<Deadline> {
        public int compareTo(Deadline other) { return Long.compare(at, other.at); }
    }
    private final PriorityQueue<Deadline> deadlines = new PriorityQueue<>();
    private boolean healthy = true;

    /**
     * A missing contracts.json starts an empty state. Any format other than 1, or JSON that parses
     * to null, aborts construction.
     */
    public MissionService(MinecraftServer server) throws Exception {
        this.server = server;
        settings = Settings.load();
        store = new DurableStore(server.m_129843_(LevelResource.f_78182_).resolve("caltevel-armed-npcs"));
        var saved = store.read("contracts.json");
        state = saved == null ? new Contracts.State() : ArmedMod.JSON.fromJson(saved, Contracts.State.class);
        if (state == null || state.format != 1) throw new IllegalStateException("Unsupported state format");
    }

    /**
     * Connects plugins, loads rewards and then recovers every stored mission after a restart.
     * Recovered changes are saved once at the end.
     */
    public void start() throws Exception {
        plugins.connect();
        rewardCatalog.load();
        if (settings.vault && server.m_6982_() && !plugins.economyReady())
            ArmedMod.LOG.warn("Vault not available yet: {}. Item rewards remain enabled; configured server cash rewards will be retained for later claims.", plugins.economyDiagnostic());
        for (var mission : state.missions.values()) {
            // Payments left PREPARED by a crash can no longer be known to have happened.
            if (mission.fee == Contracts.Payment.PREPARED) mission.fee = Contracts.Payment.UNCERTAIN;
            mission.rewards.replaceAll((ignored, payment) -> payment == Contracts.Payment.PREPARED ? Contracts.Payment.UNCERTAIN : payment);
            mission.moneyClaims.replaceAll((ignored, payment) -> payment == Contracts.Payment.PREPARED ? Contracts.Payment.UNCERTAIN : payment);
            // Ended missions without a pending audit need no journal or work, so they are skipped
            // before any file is read.
            if (mission.ended() && !mission.auditRequired) continue;
            var json = store.read("poi-" + mission.id + ".json");
            // `recovery` marks a journal loaded from disk; cleanup uses it together with
            // `changedDuringRecovery` to decide whether another audit is needed.
            if (json != null) { var journal = ArmedMod.JSON.fromJson(json, WorldJournal.class); journal.recovery = true; journals.put(mission.id, journal); }
            // Ended missions that still need an audit are put back into CLEANUP to replay
            // restoration against the stored journal.
            if (mission.ended() && mission.auditRequired) { mission.phase = Contracts.Phase.CLEANUP; work.add(mission.id); }
            else if (mission.phase == Contracts.Phase.SEARCHING || mission.phase == Contracts.Phase.PLACING || mission.phase == Contracts.Phase.TRAVEL && !mission.enemies.isEmpty()) {
                mission.cancel("Interrupted setup; recover before-image");
                work.add(mission.id);
            } else if (mission.phase == Contracts.Phase.CLEANUP) work.add(mission.id);
            else if (mission.phase != Contracts.Phase.CONFLICT) {
                mission.online(false, now()); schedule(mission);
            }
        }
        save();
    }

    /**
     * Running missions use the definition frozen as JSON when they started, so later config edits
     * don't change their fee, enemies or rewards. When no frozen copy is stored, the current
     * settings entry for the mission type is used.
     */
    private Settings.Definition definition(Contracts.Mission mission) {
        return mission.definitionJson == null ? settings.mission(mission.type)
                : ArmedMod.JSON.fromJson(mission.definitionJson, Settings.Definition.class);
    }

    private long now() { return System.currentTimeMillis(); }
    public void save() throws Exception { store.write("contracts.json", ArmedMod.JSON.toJson(state)); }

    /**
     * The keys are copied first because `releaseCandidate` removes entries from `candidates`
     * during the loop. Journals stay in memory and on disk.
     */
    private void failure(Exception exception) {
        healthy = false;
        for (var id : new ArrayList<>(candidates.keySet())) {
            var mission = state.missions.get(id);
            if (mission != null) releaseCandidate(mission);
        }
        ArmedMod.LOG.error("Mission service paused; journals retained. Repair before restarting.", exception);
    }
    /**
     * Each call handles at most one due deadline and one queued mission, which bounds the work
     * done per server tick.
     */
    public void tick() {
        if (!healthy) return;
        try {
            // Only the earliest deadline is polled. Entries for missions that have ended, or that
            // are in CLEANUP or CONFLICT, are simply discarded.
            if (!deadlines.isEmpty() && deadlines.peek().at <= now()) {
                var deadline = deadlines.poll();
                var mission = state.missions.get(deadline.mission);
                if (mission != null && !mission.ended() && mission.phase != Contracts.Phase.CLEANUP && mission.phase != Contracts.Phase.CONFLICT) {
                    // Both deadline kinds are re-checked against live mission data, so a member
                    // who reconnected or an activity that extended `inactivityDeadline` prevents
                    // the cancellation.
                    if (deadline.kind.equals("offline") && mission.offlineExpired(now(), settings.offlineTimeout * 60_000L)) cancel(mission, "All participants offline");
                    else if (deadline.kind.equals("inactivity") && mission.inactivityDeadline > 0 && now() >= mission.inactivityDeadline) cancel(mission, "Contract inactivity timeout");
                }
            }
            if (work.isEmpty()) return;
            var id = work.removeFirst();
            var mission = state.missions.get(id);
            // An id whose mission no longer exists is dropped from the queue.
            if (mission == null) return;
            if (mission.phase == Contracts.Phase.SEARCHING) search(mission);
            else if (mission.phase == Contracts.Phase.PLACING) place(mission);
            else if (mission.phase == Contracts.Phase.CLEANUP) cleanup(mission);
            // Missions that left the worked phases, for example PLACING to TRAVEL after
            // activation, are not re-queued and leave the round-robin.
            if ((mission.phase == Contracts.Phase.SEARCHING || mission.phase == Contracts.Phase.PLACING || mission.phase == Contracts.Phase.CLEANUP) && !work.contains(id)) work.addLast(id);
        } catch (Exception exception) { failure(exception); }
    }

    /**
     * Resolves the mission's dimension from its stored world id; callers treat a null result as
     * the dimension being unavailable.
     */
    private ServerLevel level(Contracts.Mission mission) {
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(mission.world)));
    }

    /**
     * The leader lookup yields null when the leader is offline, which the overload turns into a
     * cancellation.
     */
    private void search(Contracts.Mission mission) throws Exception {
        search(mission, server.m_6846_().m_11259_(mission.leader));
    }

    /**
     * Advances the search by one step per call. In order it picks a candidate site, loads its
     * chunks one at a time, probes the terrain after the center chunk, then surveys and rechecks
     * it, and finally reserves the site with a journal and charges the fee. Each return leaves
     * state so the next call resumes at the same step.
     */
    void search(Contracts.Mission mission, ServerPlayer leader) throws Exception {
        if (leader == null) { cancel(mission, "Leader disconnected during setup"); return; }
        var level = leader.m_284548_();
        if (!mission.world.equals(level.m_46472_().m_135782_().toString())) {
            cancel(mission, "Leader changed dimension during setup");
            return;
        }
        // Timeouts are measured from the first search call for this mission, not from contract
        // creation.
        long started = searchStarted.computeIfAbsent(mission.id, ignored -> now());
        var audit = searchAudits.computeIfAbsent(mission.id, ignored -> new SearchAudit());
        if (now() - started > settings.searchTimeout * 1000L) {
            cancel(mission, "Location search timed out; no fee charged. Last rejection: " + mission.diagnostic); return;
        }
        var candidate = candidates.get(mission.id);
        if (candidate == null) {
            // Attempts are counted only when a new candidate is generated, so chunk loading and
            // survey steps don't spend the budget.
            int attempt = searches.merge(mission.id, 1, Integer::sum);
            audit.attempts = attempt;
            if (attempt > settings.searchBudget) {
                cancel(mission, "No safe terrain after " + settings.searchBudget + " attempts; no fee charged. Last rejection: " + mission.diagnostic); return;
            }
            // Later attempts move outward through four distance bands.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            int span = settings.maxDistance - settings.minDistance;
            // Distance band from attempt number. With searchBudget 20 the divisor is 5, so
            // attempts 1-5 fall in band 0, 6-10 in band 1, 11-15 in band 2 and 16 onward in band
            // 3, capped by Math.min. Math.max prevents a zero divisor when the budget is below 4.
            int band = Math.min(3, (attempt - 1) / Math.max(1, settings.searchBudget / 4));
            // With minDistance 100 and maxDistance 500 the span is 400, so band 1 gives low 200
            // and high 300. The random bound high - low + 1 makes both ends reachable.
            int low = settings.minDistance + span * band / 4;
            int high = settings.minDistance + span * (band + 1) / 4;
            int distance = low + level.f_46441_.m_188503_(Math.max(1, high - low + 1));
            // The int cast truncates toward zero, so the target block is the leader's position
            // offset by the angle and distance, rounded toward the origin.
            int x = (int) (leader.m_20185_() + Math.cos(angle) * distance), z = (int) (leader.m_20189_() + Math.sin(angle) * distance);
            if (!audit.visited.add(ChunkPos.m_45589_(x >> 4, z >> 4))) { reject(mission, "duplicate_candidate"); return; }
            // These checks are cheap filters before any chunk is loaded; the same checks run again
            // after the survey because the survey spans several ticks.
            if (!state.free(mission.world, x, z, 64) || ArmedMod.life != null && ArmedMod.life.buildingNear(mission.world, x, z)) {
                reject(mission, "mission_conflict"); return;
            }
            var spawn = new BlockPos(x, 64, z);
            // Both points are given y 64, so the squared distance compared with spawnDistance
            // squared is horizontal only.
            var shared = new BlockPos(level.m_220360_().m_123341_(), 64, level.m_220360_().m_123343_());
            if (spawn.m_123331_(shared) < (double) settings.spawnDistance * settings.spawnDistance) {
                reject(mission, "spawn_exclusion"); return;
            }
            // All four footprint corners at plus or minus GUARD must pass the border check; one
            // failing corner rejects the candidate.
            for (int dx : new int[] { -StructurePlans.GUARD, StructurePlans.GUARD }) for (int dz : new int[] { -StructurePlans.GUARD, StructurePlans.GUARD })
                if (!level.m_6857_().m_61937_(spawn.m_7918_(dx, 0, dz))) { reject(mission, "world_border"); return; }
            candidate = new Candidate(x, z);
            candidates.put(mission.id, candidate);
        }
        if (candidate.pending != null) {
            if (!candidate.pending.isDone()) {
                // The request time is checked while the future is still running; after 30 seconds
                // the candidate is rejected, which also releases the pending chunk because `held`
                // already counts it.
                if (now() - candidate.requested > 30_000) reject(mission, "chunk_timeout");
                return;
            }
            var chunkPos = candidate.chunks.get(candidate.index);
            // `join` rethrows a failed load; only the exception class name is recorded, and the
            // audit groups every such reason under "chunk_load".
            try { candidate.pending.join(); }
            catch (Exception exception) { reject(mission, "chunk_load:" + exception.getClass().getSimpleName()); return; }
            // The chunk must actually be present after the future completes, otherwise the
            // candidate is rejected.
            if (level.m_7726_().m_7131_(chunkPos.f_45578_, chunkPos.f_45579_) == null) { reject(mission, "chunk_unavailable"); return; }
            candidate.pending = null;
            candidate.index++;
            // The center chunk is loaded first, so the site can be probed before the rest is requested.
            if (candidate.index == 1) {
                var error = TerrainSite.probe(level, candidate.x, candidate.z);
                if (!error.isEmpty()) { reject(mission, error); return; }
            }
        }
        // Chunks are retained before the request so `held` covers them even if the load never
        // completes. Only one request is outstanding per mission.
        if (candidate.index < candidate.chunks.size()) {
            var chunkPos = candidate.chunks.get(candidate.index);
            // With generation disabled, only chunks already present are accepted and any gap
            // rejects the site.
            if (!settings.generateChunks && level.m_7726_().m_7131_(chunkPos.f_45578_, chunkPos.f_45579_) == null) { reject(mission, "unloaded_generation_disabled"); return; }
            TerrainSite.retain(level, chunkPos.f_45578_, chunkPos.f_45579_, mission.id);
            candidate.held++;
            audit.chunks++;
            candidate.requested = now();
            candidate.pending = level.m_7726_().m_8431_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62326_, true);
            return;
        }
        int x = candidate.x, z = candidate.z;
        // The survey is built once and reused on later calls; its constructor may already set a
        // rejection, which is checked next.
        if (candidate.survey == null) candidate.survey = new TerrainSite.Survey(level, x, z, settings.maxCut, settings.maxFill);
        var survey = candidate.survey;
        var center = new BlockPos(x, survey.y, z);
        if (!survey.rejection.isEmpty()) { reject(mission, survey.rejection); return; }
        if (!candidateProtection.contains(mission.id)) {
            // An empty biome list means no restriction. A biome without a key maps to "", which
            // matches only if "" is listed.
            if (!settings.biomes.isEmpty() && !settings.biomes.contains(level.m_204166_(center).m_203543_().map(k -> k.m_135782_().toString()).orElse(""))) { reject(mission, "biome_restricted"); return; }
            try {
                if (plugins.protectedArea(leader, level, center.m_7918_(-StructurePlans.GUARD, TerrainSite.BOTTOM, -StructurePlans.GUARD), center.m_7918_(StructurePlans.GUARD, TerrainSite.TOP, StructurePlans.GUARD), settings.requireWG)) { reject(mission, "protected_area"); return; }
            } catch (Exception exception) { cancel(mission, "Location protection unavailable: " + exception.getMessage()); return; }
            candidateProtection.add(mission.id);
        }
        // `step` examines `surveyColumns` columns per call and returns false until every column is
        // done.
        if (!survey.step(settings.surveyColumns)) return;
        if (!survey.rejection.isEmpty()) { reject(mission, survey.rejection); return; }
        // These rechecks cover changes during the multi-tick survey: another mission reserving
        // nearby, or a protected region appearing.
        if (!state.free(mission.world, x, z, 64) || ArmedMod.life != null && ArmedMod.life.buildingNear(mission.world, x, z)) { reject(mission, "mission_conflict"); return; }
        try {
            if (plugins.protectedArea(leader, level, center.m_7918_(-StructurePlans.GUARD, TerrainSite.BOTTOM, -StructurePlans.GUARD), center.m_7918_(StructurePlans.GUARD, TerrainSite.TOP, StructurePlans.GUARD), settings.requireWG)) { reject(mission, "protected_area_changed"); return; }
        } catch (Exception exception) { cancel(mission, "Location protection unavailable: " + exception.getMessage()); return; }
        mission.x = x; mission.y = survey.y; mission.z = z;
        WorldJournal journal;
        // The journal seed mixes the mission id hash with the definition's `variation`. An
        // IllegalStateException from `prepare` means the world changed while the snapshot was
        // being taken, and it only rejects this candidate.
        try { journal = WorldJournal.prepare(level, mission, mission.id.hashCode() ^ definition(mission).variation); }
        catch (IllegalStateException changed) { reject(mission, "snapshot_changed:" + changed.getMessage()); return; }
        // The journal is written to disk before the state is saved with PLACING and
        // `auditRequired`. After a crash `start` therefore finds both, cancels the placement and
        // restores from the journal.
        journal.persist(store);
        journals.put(mission.id, journal);
        mission.auditRequired = true;
        mission.phase = Contracts.Phase.PLACING;
        mission.diagnostic = "";
        placementStarted.put(mission.id, now());
        save();
        ArmedMod.LOG.info("Contract {} reserved {},{},{} surface={}..{} journalCells={} {}", mission.id, x, mission.y, z, survey.low, survey.high, journal.cells.size(), audit);
        // Chunk retention ends once the journal holds the site, and the search bookkeeping for
        // this mission is cleared.
        releaseCandidate(mission);
        searches.remove(mission.id);
        searchStarted.remove(mission.id);
        searchAudits.remove(mission.id);
        var definition = definition(mission);
        // The fee is charged only here, after a site is reserved. PREPARED is saved before the
        // transfer so that a crash during the call becomes UNCERTAIN at the next start. A declined
        // transfer cancels the mission normally; a thrown exception marks the fee UNCERTAIN and
        // ends the mission through `mission.cancel`.
        if (settings.vault && server.m_6982_() && plugins.economyReady() && definition.fee > 0) {
            mission.fee = Contracts.Payment.PREPARED; save();
            try { boolean ok = plugins.transfer(mission.leader, definition.fee, false); mission.fee = ok ? Contracts.Payment.CONFIRMED : Contracts.Payment.FAILED; save(); if (!ok) cancel(mission, "Entry payment declined"); }
            catch (Exception exception) { mission.fee = Contracts.Payment.UNCERTAIN; mission.cancel("Entry payment outcome uncertain; administrator must reconcile Vault transaction"); save(); }
        }
    }

    /**
     * Writes the journal's cells into the world in batches of `blocksPerTick` per call, and
     * activates the contract once every cell is placed.
     */
    void place(Contracts.Mission mission) throws Exception {
        var journal = journals.get(mission.id);
        var level = level(mission);
        if (level == null) throw new IllegalStateException("Mission dimension unavailable");
        // A fee status of NONE passes, since no charge was attempted, and so does CONFIRMED. With
        // a positive fee, PREPARED, FAILED or UNCERTAIN cancels the mission before any block is
        // placed.
        if (mission.fee != Contracts.Payment.NONE && definition(mission).fee > 0 && mission.fee != Contracts.Payment.CONFIRMED) { cancel(mission, "Entry fee was not confirmed"); return; }
        if (now() - placementStarted.computeIfAbsent(mission.id, ignored -> now()) > settings.placementTimeout * 1000L) { cancel(mission, "Placement deadline exceeded; restoring journal"); return; }
        int processed = journal.cursor;
        if (journal.step(level, false, settings.blocksPerTick)) {
            placementStarted.remove(mission.id);
            ArmedMod.LOG.info("Contract {} placement finished: {} cells, {} conflicts", mission.id, journal.cells.size(), journal.conflicts.size());
            // Conflicts found while placing end the mission; the cursor is reset to 0 and
            // persisted so restoration starts from the first cell.
            if (!journal.conflicts.isEmpty()) { mission.cancel("World changed during placement"); journal.cursor = 0; journal.persist(store); save(); return; }
            var definition = definition(mission);
            // A negative cooldown in the definition means use the global setting. Both cooldown
            // and inactivity are configured in minutes and converted to milliseconds.
            state.activate(mission, now(), (definition.cooldown < 0 ? settings.cooldown : definition.cooldown) * 60_000L, settings.inactivity * 60_000L);
            schedule(mission); save();
            notify(mission, "Contract activated: " + mission.x + ", " + mission.y + ", " + mission.z + ". Travel to the site.");
        } else if (processed / 4096 != journal.cursor / 4096) ArmedMod.LOG.info("Contract {} placement {}/{}", mission.id, journal.cursor, journal.cells.size());
    }

    /**
     * Rebuilds the mission's deadlines from scratch, so stale entries with older times never stay
     * in the queue. A zero `allOfflineSince` or `inactivityDeadline` schedules nothing.
     */
    private void schedule(Contracts.Mission mission) {
        deadlines.removeIf(entry -> entry.mission.equals(mission.id));
        if (mission.allOfflineSince > 0) deadlines.add(new Deadline(mission.allOfflineSince + settings.offlineTimeout * 60_000L, mission.id, "offline"));
        if (mission.inactivityDeadline > 0) deadlines.add(new Deadline(mission.inactivityDeadline, mission.id, "inactivity"));
    }

    /**
     * Updates the player's active mission when they join or leave. On joining it also sends
     * progress and retries reward claims.
     */
    public void presence(UUID player, boolean connected) {
        if (!healthy) return;
        try {
            var mission = state.active(player);
            if (mission != null) {
                // The player whose status is changing is judged by `connected` rather than the
                // player list; every other member counts as online only if the list finds them.
                boolean online = mission.members.stream().anyMatch(id -> id.equals(player) ? connected : server.m_6846_().m_11259_(id) != null);
                mission.online(online, now()); schedule(mission); save();
            }
            if (connected && mission != null) progress(server.m_6846_().m_11259_(player), mission);
            // Reconnecting members retry claims for every successful mission they belong to, which
            // delivers rewards held back while they were offline.
            if (connected) for (var completed : state.missions.values())
                if (completed.success && completed.members.contains(player)) claim(completed, player);
        } catch (Exception exception) { failure(exception); }
    }

    /**
     * Spawns the mission's NPCs the first time a member in the same world comes within 48 blocks
     * (compared squared, 2304) of a TRAVEL site. The mission then moves to ACTIVE.
     */
    public void approach(ServerPlayer player) {
        if (!healthy) return;
        var mission = state.active(player.m_20148_());
        if (
            mission == null ||
            mission.phase != Contracts.Phase.TRAVEL ||
            !UrbanSites.earthAllowed(mission.world) ||
            !mission.world.equals(player.m_9236_().m_46472_().m_135782_().toString())
        ) return;
        if (player.m_20275_(mission.x, mission.y, mission.z) > 48 * 48) return;
        try {
            var definition = definition(mission);
            var level = level(mission);
            // Each faction gets a block of 6 variants. For example team 2 with enemy i = 7 gives 2
            // * 6 + 7 % 6 = 13; the prisoner uses the fixed value 36.
            int team = settings.factions.indexOf(settings.faction(definition.faction));
            for (int i = 0; i < definition.enemies; i++) {
                var npc = Content.NPC.get().m_20615_(level);
                if (npc == null) throw new IllegalStateException("NPC creation failed");
                var spawn = spawnPosition(level, mission, i);
                // Only the last enemy is flagged as commander, and only for checkpoint and
                // blacksite missions, whose objectives require `commanderDead`.
                npc.configure(mission.id, definition.faction, team * 6 + i % 6, spawn, false, i == definition.enemies - 1 && (mission.type.equals("checkpoint") || mission.type.equals("blacksite")));
                // The NPC's UUID is recorded and saved before the entity is added to the world, so
                // cleanup can find and discard it after any failure.
                npc.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0, 0); mission.enemies.add(npc.m_20148_()); save(); level.m_7967_(npc);
            }
            if (mission.type.equals("extraction")) {
                var prisoner = Content.NPC.get().m_20615_(level);
                prisoner.configure(mission.id, definition.faction, 36, new BlockPos(mission.x + 5, mission.y, mission.z), true, false);
                prisoner.m_7678_(mission.x + 5.5, mission.y, mission.z + 0.5, 0, 0); mission.prisoner = prisoner.m_20148_(); save(); level.m_7967_(prisoner);
            }
            mission.phase = Contracts.Phase.ACTIVE; save();
            ArmedMod.LOG.info("Contract {} ACTIVE: {} NPCs faction={} prisoner={}", mission.id, mission.enemies.size(), definition.faction, mission.prisoner != null);
            notify(mission, "Mission area reached. " + definition.description);
        } catch (Exception exception) {
            // Cancelling queues cleanup, which discards NPCs already spawned and restores the
            // site; if that also fails, the service pauses.
            try { cancel(mission, "NPC activation failed: " + exception.getMessage()); } catch (Exception cleanup) { failure(cleanup); }
            ArmedMod.LOG.error("NPC activation failed", exception);
        }
    }

    // Walks a 19x19 grid with 2-block spacing, offset per NPC index, until a standable spot is found.
    private BlockPos spawnPosition(ServerLevel level, Contracts.Mission mission, int index) {
        for (int attempt = 0; attempt < 19 * 19; attempt++) {
            // Multiplying the index by 29 gives each NPC a different starting cell. For index 2,
            // attempt 0: order 58, column 58 % 19 = 1, row 58 / 19 = 3, so the position is (x -
            // 16, z - 12).
            int order = (index * 29 + attempt) % (19 * 19);
            var pos = new BlockPos(mission.x - 18 + order % 19 * 2, mission.y, mission.z - 18 + order / 19 * 2);
            // A spot qualifies when the block and the block above pass the shape check and the
            // block below fails it, matching the standable rule.
            if (level.m_8055_(pos).m_60812_(level, pos).m_83281_() && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_() && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) return pos;
        }
        // Reached after all 361 grid cells fail; `approach` catches this and cancels the mission.
        throw new IllegalStateException("No safe NPC spawn in contract footprint");
    }

    /**
     * Returns the nearest eligible online member in the mission's world strictly within
     * `maxDistance`, or null. Distances are compared squared, so none of them needs a square root.
     */
    public ServerPlayer closestParticipant(Contracts.Mission mission, Vec3 position, double maxDistance) {
        ServerPlayer best = null;
        double bestDistance = maxDistance * maxDistance;
        for (var id : mission.members) {
            var player = server.m_6846_().m_11259_(id);
            if (player == null || !player.m_6084_() || player.m_5833_() || player.m_7500_() || !player.m_9236_().m_46472_().m_135782_().toString().equals(mission.world)) continue;
            double distance = player.m_20182_().m_82557_(position);
            if (distance < bestDistance) { bestDistance = distance; best = player; }
        }
        return best;
    }

    public boolean isParticipant(UUID mission, UUID player) {
        var value = state.missions.get(mission);
        return value != null && value.members.contains(player);
    }

    /**
     * A prisoner death cancels the mission. `remove` returning false for an unknown or repeated
     * UUID means the same NPC is never counted twice.
     */
    public void killed(ArmedNPC npc) {
        try {
            var mission = state.missions.get(npc.mission);
            if (mission == null || mission.phase != Contracts.Phase.ACTIVE) return;
            if (npc.prisoner) { mission.prisonerDead = true; cancel(mission, "Prisoner killed"); return; }
            if (mission.enemies.remove(npc.m_20148_())) mission.kills++;
            if (npc.commander) mission.commanderDead = true;
            touch(mission); save(); progress(mission);
        } catch (Exception exception) { failure(exception); }
    }

    /**
     * Pushes the inactivity deadline forward by the configured minutes and reschedules the
     * mission.
     */
    private void touch(Contracts.Mission mission) {
        mission.inactivityDeadline = now() + settings.inactivity * 60_000L;
        schedule(mission);
    }

    /**
     * Returns the first reserved, non-conflict mission in the level whose footprint box contains
     * the position: x and z within GUARD of the center, and y from y + BOTTOM through y + TOP.
     */
    public Contracts.Mission at(ServerLevel level, BlockPos position) {
        for (var mission : state.missions.values()) {
            if ((mission.reserved()) && mission.phase != Contracts.Phase.CONFLICT && mission.world.equals(level.m_46472_().m_135782_().toString())
                && Math.abs(position.m_123341_() - mission.x) <= StructurePlans.GUARD && Math.abs(position.m_123343_() - mission.z) <= StructurePlans.GUARD
                && position.m_123342_() >= mission.y + TerrainSite.BOTTOM && position.m_123342_() <= mission.y + TerrainSite.TOP) return mission;
        }
        return null;
    }

    public void objective(ServerPlayer player, BlockPos position) {
        var mission = at(player.m_284548_(), position); if (mission == null) return;
        try {
            if (!mission.members.contains(player.m_20148_()) || mission.phase != Contracts.Phase.ACTIVE) {
                tell(player, "This objective belongs to another contract or is not active.");
                return;
            }
            int relativeX = position.m_123341_() - mission.x;
            int relativeZ = position.m_123343_() - mission.z;
            // Security terminals sit at (-5, 7) and (5, 7); each sets one bit.
            if (Math.abs(relativeX) == 5 && relativeZ == 7) {
                if (!mission.type.equals("blacksite") && !mission.type.equals("drug_lab")) return;
                // The terminal at x - 5 sets bit 1 and the one at x + 5 sets bit 2, so `security`
                // reaches 3 only when both are secured; repeated use leaves the bits unchanged.
                mission.security |= relativeX < 0 ? 1 : 2;
                touch(mission);
                save();
                progress(mission);
                tell(player, "Security equipment secured: " + Integer.bitCount(mission.security) + "/2");
                return;
            }
            // The cargo objective sits at offset (0, 5) from the center; any other position inside
            // the site is ignored.
            if (relativeX != 0 || relativeZ != 5) return;
            boolean ready = switch (mission.type) {
                case "shipment" -> true;
                case "checkpoint" -> mission.enemies.isEmpty() && mission.commanderDead;
                case "blacksite" -> mission.enemies.isEmpty() && mission.commanderDead && mission.security == 3;
                case "drug_lab" -> mission.enemies.isEmpty() && mission.security == 3;
                // Extraction missions never complete here; they finish through `extracted` after
                // the prisoner is freed and escorted.
                case "extraction" -> false;
                default -> mission.enemies.isEmpty();
            };
            if (!ready) {
                tell(player, "Complete the listed objectives before securing the cargo.");
                return;
            }
            mission.cargo = true;
            touch(mission);
            save();
            progress(mission);
            // Shipment missions only mark the cargo here, and finish in `movement` once a carrier
            // reaches the marker.
            if (mission.type.equals("shipment")) {
                tell(player, "Cargo secured. Reach the extraction marker north of the compound.");
            } else {
                complete(mission);
            }
        } catch (Exception exception) {
            failure(exception);
        }
    }

    public void prisoner(ServerPlayer player, ArmedNPC npc) {
        // Silently ignores anyone who is not a member of this ACTIVE mission, and any NPC that is
        // not a prisoner.
        var mission = state.missions.get(npc.mission); if (mission == null || !mission.members.contains(player.m_20148_()) || mission.phase != Contracts.Phase.ACTIVE || !npc.prisoner) return;
        try {
            if (!mission.enemies.isEmpty()) { tell(player, "Neutralize the guards before freeing the prisoner."); return; }
            npc.freed = true; mission.prisonerFreed = true; touch(mission); save(); progress(mission);
            // The escort point is 14 blocks toward negative z from the center, the same marker
            // that shipment delivery uses.
            tell(player, "Prisoner freed. Escort to " + mission.x + ", " + (mission.z - 14));
        } catch (Exception exception) { failure(exception); }
    }

    public void extracted(Contracts.Mission mission) {
        try {
            if (mission.phase == Contracts.Phase.ACTIVE && mission.prisonerFreed && !mission.prisonerDead)
                complete(mission);
        } catch (Exception exception) { failure(exception); }
    }

    /**
     * Every movement first runs the approach check. A shipment mission then completes when a
     * member with the cargo comes within 4 blocks (squared distance under 16) of (x, y, z - 14).
     */
    public void movement(ServerPlayer player) {
        approach(player);
        var mission = state.active(player.m_20148_());
        if (mission == null || mission.phase != Contracts.Phase.ACTIVE || !mission.type.equals("shipment") || !mission.cargo || !player.m_9236_().m_46472_().m_135782_().toString().equals(mission.world) || player.m_20275_(mission.x, mission.y, mission.z - 14) >= 16) return;
        try { complete(mission); } catch (Exception exception) { failure(exception); }
    }

    /**
     * The ACTIVE check makes completion happen at most once, so completions and experience are
     * credited once per member. Rewards are claimed while the phase is REWARDING; the journal
     * cursor is then reset so cleanup restores the site from the first cell.
     */
    private void complete(Contracts.Mission mission) throws Exception {
        if (mission.phase != Contracts.Phase.ACTIVE) return;
        mission.success = true;
        mission.phase = Contracts.Phase.REWARDING;
        for (var player : mission.members) {
            mission.rewards.putIfAbsent(player, Contracts.Payment.NONE);
            state.completions.merge(player, 1, Integer::sum);
            state.experience.put(player, Progression.add(state.experience.getOrDefault(player, 0L), definition(mission).xp));
        }
        save();
        for (var player : mission.members) claim(mission, player);
        mission.phase = Contracts.Phase.CLEANUP;
        journals.get(mission.id).cursor = 0;
        work.add(mission.id); save();
        notify(mission, "Contract complete. Rewards assigned; site restoration started.");
    }

    /**
     * Claims one member's rewards and can be called many times. The money amount is fixed on the
     * first call from the level stored at contract start. Items are handed out only while the item
     * status is still NONE. Offline members get their amounts and items recorded but receive
     * nothing until a later claim.
     */
    private void claim(Contracts.Mission mission, UUID playerId) throws Exception {
        if (!mission.success || !mission.members.contains(playerId)) return;
        var definition = definition(mission);
        int level = mission.rewardLevels.getOrDefault(playerId, 1);
        if (mission.moneyEnabled) {
            mission.moneyAmounts.putIfAbsent(playerId, definition.payout * Progression.multiplier(level));
            mission.moneyClaims.putIfAbsent(playerId, Contracts.Payment.NONE);
        }
        // Items are rolled once and stored as NBT so retries hand out the same loot.
        if (!mission.rewardItems.containsKey(playerId) && mission.rewards.getOrDefault(playerId, Contracts.Payment.NONE) == Contracts.Payment.NONE) {
            // The seed combines mission and player ids, so each member gets a different but
            // repeatable roll.
            var rolled = rewardCatalog.roll(definition, level, mission.id.getMostSignificantBits() ^ playerId.getLeastSignificantBits());
            // Each stack is serialized to a CompoundTag and stored as that tag's string, which is
            // parsed back below.
            mission.rewardItems.put(playerId, rolled.stream().map(stack -> stack.m_41739_(new CompoundTag()).toString()).toList());
            save();
        }
        var player = server.m_6846_().m_11259_(playerId); if (player == null) return;
        // Which money statuses can still be paid is decided by `RewardRules.payable`; the economy
        // connection is retried before each payout.
        if (mission.moneyEnabled && RewardRules.payable(mission.moneyClaims.getOrDefault(playerId, Contracts.Payment.NONE))) {
            plugins.retryEconomy();
            if (!plugins.economyReady()) {
                tell(
                    player,
                    "Item rewards are available. Your $" + mission.moneyAmounts.get(playerId) +
                    " cash reward is pending Vault; claim again after the economy is available."
                );
            } else {
            // PREPARED is saved before the transfer so that a crash mid-payment becomes UNCERTAIN
            // at restart instead of paying twice.
            mission.moneyClaims.put(playerId, Contracts.Payment.PREPARED); save();
            try {
                boolean paid = plugins.transfer(playerId, mission.moneyAmounts.get(playerId), true);
                mission.moneyClaims.put(playerId, paid ? Contracts.Payment.CONFIRMED : Contracts.Payment.FAILED); save();
                tell(player, paid ? "Contract cash received: $" + mission.moneyAmounts.get(playerId) : "Economy declined payment; cash remains claimable.");
            } catch (Exception exception) {
                mission.moneyClaims.put(playerId, Contracts.Payment.UNCERTAIN); save();
                ArmedMod.LOG.error("Cash payout uncertain for mission {} player {}; reconcile before retry", mission.id, playerId, exception);
            }
        }
        }
        // Any item status other than NONE, including PREPARED or UNCERTAIN, stops a second
        // handout.
        if (mission.rewards.getOrDefault(playerId, Contracts.Payment.NONE) != Contracts.Payment.NONE) return;
        List<ItemStack> stacks = new ArrayList<>();
        for (var data : mission.rewardItems.getOrDefault(playerId, List.of()))
            stacks.add(ItemStack.m_41712_(TagParser.m_129359_(data)));
        // Counts empty stacks in the inventory list `f_35974_`; for example 3 reward stacks with
        // only 2 empty slots leaves the items unclaimed and tells the player to free space.
        long free = player.m_150109_().f_35974_.stream().filter(ItemStack::m_41619_).count();
        if (free < stacks.size()) {
            tell(player, "Free " + stacks.size() + " inventory slots and use /gzmission claim. Any confirmed cash payment will not repeat.");
            return;
        }
        mission.rewards.put(playerId, Contracts.Payment.PREPARED); save();
        try {
            for (var stack : stacks) player.m_150109_().m_36054_(stack);
            // After adding the items, the player's state is pushed through the player list before
            // the status is confirmed.
            server.m_6846_().m_6765_(player);
            mission.rewards.put(playerId, Contracts.Payment.CONFIRMED); save();
        } catch (Exception exception) {
            mission.rewards.put(playerId, Contracts.Payment.UNCERTAIN); save();
            ArmedMod.LOG.error("Item reward uncertain for mission {} player {}; reconcile before retry", mission.id, playerId, exception);
        }
    }

    /**
     * Cancels from any phase. It clears search and placement bookkeeping, marks the mission
     * cancelled and resets the journal so restoration starts at the first cell. The mission is
     * then queued once for cleanup and the members are told the reason. The search audit is logged
     * only if a search was in progress.
     */
    public void cancel(Contracts.Mission mission, String reason) throws Exception {
        var audit = searchAudits.remove(mission.id);
        if (audit != null) ArmedMod.LOG.warn("Contract {} search ended: {}; last={}; {}", mission.id, reason, mission.diagnostic, audit);
        releaseCandidate(mission);
        searches.remove(mission.id); searchStarted.remove(mission.id); placementStarted.remove(mission.id);
        mission.cancel(reason);
        var journal = journals.get(mission.id); if (journal != null) journal.cursor = 0;
        if (!work.contains(mission.id)) work.add(mission.id);
        save(); notify(mission, reason);
    }

    private void cleanup(Contracts.Mission mission) throws Exception {
        placementStarted.remove(mission.id);
        var level = level(mission); if (level == null) throw new IllegalStateException("Cleanup dimension unavailable");
        // Enemies and the prisoner are looked up by UUID in the mission's level, and only entities
        // found there are discarded.
        for (var id : mission.enemies) { var entity = level.m_8791_(id); if (entity != null) entity.m_146870_(); }
        if (mission.prisoner != null) {
            var entity = level.m_8791_(mission.prisoner);
            if (entity != null) entity.m_146870_();
        }
        for (var id : new ArrayList<>(temporary.getOrDefault(mission.id, Set.of()))) {
            var entity = level.m_8791_(id);
            if (entity != null) entity.m_146870_();
        }
        temporary.remove(mission.id);
        squads.clear(mission.id);
        var journal = journals.get(mission.id);
        // Restores cells in batches and returns until the journal finishes; a mission with no
        // journal goes straight to the refund and final phase.
        if (journal != null && !journal.step(level, true, settings.blocksPerTick)) return;
        // With conflicts, the mission becomes CONFLICT and keeps its journal on disk; `tick` does
        // not re-queue that phase, so it waits for `adminCancel`.
        if (journal != null && !journal.conflicts.isEmpty()) {
            journal.persist(store);
            mission.phase = Contracts.Phase.CONFLICT;
            mission.diagnostic = "Restoration conflict at " + journal.conflicts.size() + " positions. Journal retained for admin repair; construction protection released.";
            save();
            return;
        }
        // Refund the entry fee for contracts that never activated.
        if (mission.activated == 0 && mission.fee == Contracts.Payment.CONFIRMED) {
            mission.fee = Contracts.Payment.PREPARED; save();
            try { mission.fee = plugins.transfer(mission.leader, definition(mission).fee, true) ? Contracts.Payment.REFUNDED : Contracts.Payment.UNCERTAIN; }
            catch (Exception exception) { mission.fee = Contracts.Payment.UNCERTAIN; }
            save();
        }
        // A journal created in this run, or a recovered journal that changed during recovery,
        // keeps `auditRequired` true, so the next `start` puts the mission back into cleanup once
        // more.
        mission.auditRequired = journal != null && (!journal.recovery || journal.changedDuringRecovery);
        mission.phase = mission.success ? Contracts.Phase.COMPLETE : Contracts.Phase.CANCELLED; save(); progress(mission);
        ArmedMod.LOG.info("Contract {} cleanup complete; location released; cells={}", mission.id, journal == null ? 0 : journal.cells.size());
        // Removing the deadlines keeps stale timeouts from firing for a mission that has already
        // ended.
        journals.remove(mission.id); deadlines.removeIf(deadline -> deadline.mission.equals(mission.id));
    }

    /**
     * Checks run in order and each failure throws a message that `action` shows to the player. The
     * entry fee is not charged here but after a site is reserved.
     */
    private void startContract(ServerPlayer player, String type) throws Exception {
        var board = boards.get(player.m_20148_());
        // The squared distance limit of 64 means the player must be within 8 blocks of the board's
        // center.
        if (board == null || player.m_20238_(Vec3.m_82512_(board)) > 64 || !player.m_9236_().m_8055_(board).m_60713_(Content.BOARD.get()))
            throw new IllegalStateException("Open a nearby Mission Board first");
        var definition = settings.mission(type);
        var party = state.party(player.m_20148_());
        if (party == null) { party = new Contracts.Party(player.m_20148_()); state.parties.put(player.m_20148_(), party); }
        if (!party.leader.equals(player.m_20148_())) throw new IllegalStateException("Only the leader can start a contract");
        if (!settings.dimensions.contains(player.m_9236_().m_46472_().m_135782_().toString()) || !UrbanSites.earthAllowed(player.m_9236_().m_46472_().m_135782_().toString())) throw new IllegalStateException("Contracts disabled in this dimension");
        if (state.missions.values().stream().filter(Contracts.Mission::playable).count() >= settings.maxMissions) throw new IllegalStateException("Mission capacity reached");
        // NPC capacity sums each playable mission's frozen definition, plus the new contract's
        // enemies.
        int npcs = state.missions.values().stream().filter(Contracts.Mission::playable).mapToInt(mission -> definition(mission).enemies).sum();
        if (npcs + definition.enemies > settings.maxNPCs) throw new IllegalStateException("NPC capacity reached");
        if (settings.vault && server.m_6982_() && definition.fee > 0 && !settings.freeWithoutVault && !plugins.economyReady())
            throw new IllegalStateException("Vault unavailable: " + plugins.economyDiagnostic());
        for (var id : party.members) {
            if (server.m_6846_().m_11259_(id) == null) throw new IllegalStateException("Every teammate must be online");
            if (state.active(id) != null) throw new IllegalStateException("Teammate already has a mission");
            if (Progression.level(state.experience.getOrDefault(id, 0L)) < definition.minLevel) throw new IllegalStateException("Contract requires level " + definition.minLevel + " for every teammate (lowest-level member must qualify)");
            if (!plugins.permission(id, definition.permission)) throw new IllegalStateException("Teammate lacks contract permission");
            // Remaining cooldown is rounded up to whole minutes: 60,001 ms shows as 2 and 60,000
            // ms as 1. An empty bypass permission means no one can bypass.
            if (state.remaining(id, now()) > 0 && (settings.cooldownBypassPermission.isEmpty() || !plugins.permission(id, settings.cooldownBypassPermission)))
                throw new IllegalStateException("Teammate cooldown: " + ((state.remaining(id, now()) + 59_999L) / 60_000L) + " minutes");
        }
        var mission = new Contracts.Mission(party, type, player.m_9236_().m_46472_().m_135782_().toString(), now());
        // Money rewards and member reward levels are fixed at start, so later level-ups or config
        // changes do not alter this contract's payout.
        mission.moneyEnabled = server.m_6982_() && settings.vault;
        mission.definitionJson = ArmedMod.JSON.toJson(definition);
        for (var id : mission.members)
            mission.rewardLevels.put(id, Progression.level(state.experience.getOrDefault(id, 0L)));
        // The mission is registered, saved and queued in the SEARCHING flow handled by `tick`.
        state.register(mission); save(); work.add(mission.id);
        tell(player, "Preparing a temporary mission site. Entry fee is charged only after a site is reserved.");
    }

    /**
     * Remembers the board for the start check and sends the opening snapshot.
     */
    public void open(ServerPlayer player, BlockPos board) { boards.put(player.m_20148_(), board); snapshot(player, true); }
    /**
     * Dispatches one board action and always answers with a fresh snapshot. Failures are reported
     * to the player, logged, and kept in `errors`.
     */
    public void action(ServerPlayer player, String operation, String argument) {
        if (!healthy) { tell(player, "Mission service paused. Contact an administrator."); return; }
        // Ignore actions arriving less than 200 ms apart.
        long current = now(); if (current - rate.getOrDefault(player.m_20148_(), 0L) < 200) return;
        rate.put(player.m_20148_(), current); errors.remove(player.m_20148_());
        try {
            switch (operation) {
                case "start" -> startContract(player, argument);
                // Inviting creates a one-member party for the inviter when none exists; only its
                // leader may invite, and the target must have no party or active mission.
                case "invite" -> { if (state.active(player.m_20148_()) != null) throw new IllegalStateException("Party locked during mission"); var party = state.party(player.m_20148_()); if (party == null) { party = new Contracts.Party(player.m_20148_()); state.parties.put(player.m_20148_(), party); } if (!party.leader.equals(player.m_20148_())) throw new IllegalStateException("Leader only"); var target = server.m_6846_().m_11255_(argument); if (target == null || state.party(target.m_20148_()) != null || state.active(target.m_20148_()) != null) throw new IllegalStateException("Player unavailable or already in team"); party.invite(target.m_20148_(), current); save(); tell(target, player.m_36316_().getName() + " invited you. Open a mission board to accept."); }
                // The argument is the inviting leader's UUID, because parties are keyed by their
                // leader.
                case "accept" -> { if (state.party(player.m_20148_()) != null || state.active(player.m_20148_()) != null) throw new IllegalStateException("Already in a party/mission"); var party = state.parties.get(UUID.fromString(argument)); if (party == null || state.active(party.leader) != null) throw new IllegalStateException("Party unavailable"); party.accept(player.m_20148_(), current, settings.maxParty); save(); }
                case "reject" -> { for (var party : state.parties.values()) party.invitations.remove(player.m_20148_()); save(); }
                // When the leader leaves, the first remaining member becomes leader and the party
                // is re-keyed under that UUID; the last member leaving deletes it.
                case "leave" -> { if (state.active(player.m_20148_()) != null) throw new IllegalStateException("Cancel active contract first"); var party = state.party(player.m_20148_()); if (party != null) { party.members.remove(player.m_20148_()); if (party.members.isEmpty()) state.parties.remove(party.leader); else { if (party.leader.equals(player.m_20148_())) { state.parties.remove(party.leader); party.leader = party.members.iterator().next(); state.parties.put(party.leader, party); } } save(); } }
                case "remove" -> { var party = state.party(player.m_20148_()); var target = UUID.fromString(argument); if (party == null || !party.leader.equals(player.m_20148_()) || state.active(player.m_20148_()) != null || target.equals(player.m_20148_())) throw new IllegalStateException("Cannot remove player"); party.members.remove(target); save(); }
                case "cancel" -> { var mission = state.active(player.m_20148_()); if (mission == null || !mission.leader.equals(player.m_20148_())) throw new IllegalStateException("Only mission leader may cancel"); cancel(mission, "Cancelled by party leader"); }
                // Retries claims for every mission the player belongs to; `claim` itself skips
                // missions that did not succeed.
                case "claim" -> { for (var mission : state.missions.values()) if (mission.members.contains(player.m_20148_())) claim(mission, player.m_20148_()); }
                case "refresh" -> {}
                default -> throw new IllegalArgumentException("Unknown action");
            }
            snapshot(player, false);
        } catch (Exception exception) {
            errors.put(player.m_20148_(), exception.getMessage() == null ? "Operation failed" : exception.getMessage());
            tell(player, exception.getMessage() == null ? "Operation failed" : exception.getMessage());
            ArmedMod.LOG.warn("Mission action {} failed: {}", operation, exception.toString());
            snapshot(player, false);
        }
    }
    /**
     * Builds the board screen payload for one player and sends it as JSON, optionally opening the
     * screen.
     */
    public void snapshot(ServerPlayer player, boolean openScreen) {
        var data = new LinkedHashMap<String, Object>();
        data.put("contracts", rewardCatalog.preview(settings, Progression.level(state.experience.getOrDefault(player.m_20148_(), 0L))));
        long xp = state.experience.getOrDefault(player.m_20148_(), 0L);
        var party = state.party(player.m_20148_());
        // The team level is the lowest level among party members. `nextLevelXp` uses level + 1
        // capped at 50.
        data.put("level", Progression.level(xp)); data.put("teamLevel", (party == null ? Progression.level(xp) : party.members.stream().mapToInt(id -> Progression.level(state.experience.getOrDefault(id, 0L))).min().orElse(Progression.level(xp)))); data.put("xp", xp); data.put("nextLevelXp", Progression.threshold(Math.min(50, Progression.level(xp) + 1)));
        data.put("serverTime", now());
        var mission = state.active(player.m_20148_()); data.put("definition", mission == null ? null : definition(mission));
        // `last` is the player's most recently created ended mission; `history` lists up to 12
        // ended missions, newest first, as "type / phase".
        data.put("last", state.missions.values().stream().filter(candidate -> candidate.members.contains(player.m_20148_())).filter(Contracts.Mission::ended).max(Comparator.comparingLong(candidate -> candidate.created)).orElse(null));
        data.put("error", errors.getOrDefault(player.m_20148_(), ""));
        data.put("vault", settings.vault && server.m_6982_() && plugins.economyReady());
        data.put("history", state.missions.values().stream().filter(value -> value.members.contains(player.m_20148_())).filter(Contracts.Mission::ended).sorted(Comparator.comparingLong((Contracts.Mission value) -> value.created).reversed()).limit(12).map(value -> value.type + " / " + value.phase).toList());
        data.put("cooldown", state.remaining(player.m_20148_(), now()));
        data.put("active", mission); data.put("party", party); data.put("player", player.m_20148_()); data.put("completed", state.completions.getOrDefault(player.m_20148_(), 0));
        var names = new LinkedHashMap<String, String>();
        for (var online : server.m_6846_().m_11314_()) names.put(online.m_20148_().toString(), online.m_36316_().getName());
        data.put("names", names);
        data.put("online", server.m_6846_().m_11314_().stream().map(value -> value.m_36316_().getName()).toList());
        // Lists leaders whose invitation to this player has an expiry time still in the future.
        data.put("invitations", state.parties.values().stream().filter(value -> value.invitations.getOrDefault(player.m_20148_(), 0L) > now()).map(value -> value.leader).toList());
        Network.send(player, ArmedMod.JSON.toJson(data), openScreen);
    }

    /**
     * Clears recorded conflicts and sets `abandonConflicts`, then persists the journal before
     * cancelling, so a CONFLICT mission can complete cleanup.
     */
    public void adminCancel(UUID mission) throws Exception {
        var value = state.missions.get(mission); if (value == null) throw new IllegalArgumentException("Unknown mission");
        var journal = journals.get(mission); if (journal != null) { journal.abandonConflicts = true; journal.conflicts.clear(); journal.cursor = 0; journal.persist(store); }
        cancel(value, "Administrator cleanup");
    }

    public void resetCooldown(UUID player) throws Exception { state.cooldowns.remove(player); save(); }
    /**
     * Sends progress to every online member; offline members are skipped.
     */
    private void progress(Contracts.Mission mission) { for (var id : mission.members) { var player = server.m_6846_().m_11259_(id); if (player != null) progress(player, mission); } }
    private void progress(ServerPlayer player, Contracts.Mission fallback) {
        var active = state.active(player.m_20148_());
        var data = new LinkedHashMap<String, Object>();
        // `last` is filled only when the given mission is no longer playable; the definition comes
        // from the player's active mission, or from the given mission when there is none.
        data.put("active", active); data.put("last", fallback.playable() ? null : fallback);
        data.put("definition", active == null ? definition(fallback) : definition(active));
        data.put("serverTime", now());
        Network.progress(player, ArmedMod.JSON.toJson(data));
    }
    /**
     * Members receive a progress update first, then the chat message, and only online members are
     * reached.
     */
    private void notify(Contracts.Mission mission, String text) { progress(mission); for (var id : mission.members) { var player = server.m_6846_().m_11259_(id); if (player != null) tell(player, text); } }
    public void tell(ServerPlayer player, String text) { player.m_213846_(Component.m_237113_("[GZ Contracts] " + text)); }
}
