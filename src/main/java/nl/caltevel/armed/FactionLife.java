/*
 * Runs open-world faction groups on the server: it loads limits from faction-life.json, keeps
 * every group, relationship, task and cooldown in a Data object saved as factions.json, and turns
 * groups into live NPC entities only while players are near. visit() and the 10-second Due queue
 * drive wake() and sleep(); sleep() writes each resident's entity tag into Person.nbt before
 * removing it, so the next wake() can restore it. tick() advances one due group and one queued
 * work item per call. A work item is a terrain survey, a journal-backed build, or a cleanup that
 * undoes journal layers newest first. Menu actions, task progress and NPC behaviour hooks read and
 * change the same Data and save it.
 */
package nl.caltevel.armed;

import com.tacz.guns.api.item.IGun;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import nl.caltevel.armed.core.CampTime;
import nl.caltevel.armed.core.DurableStore;
import nl.caltevel.armed.core.LifeRules;
import nl.caltevel.armed.core.SettlementClock;
import nl.caltevel.armed.integration.BaseProtectionBridge;

/**
 * Owns all in-memory indexes that are not persisted. These are the awake set, the due queue, the
 * spatial grid, the journal cache and the speech, movement and work queues; the constructor
 * rebuilds the indexes it needs from saved Data.
 */
public final class FactionLife {
    /**
     * Columns are id, title, description, item registry id, required count, minimum standing to
     * start, and reward. The reward is added to standing on completion and also sets the emerald
     * fallback in factionReward. An empty item id means the task is never fed by taskDelivery:
     * zombies is counted by taskKill, and scout is set by tick() or by reporting.
     */
    private static final List<TaskDef> TASKS = List.of(
            new TaskDef("coal", "Gather Coal",
                    "Drop 16 coal near a faction resident. The NPC picks it up.",
                    "minecraft:coal", 16, 0, 8),
            new TaskDef("food", "Food for the Road",
                    "Drop 12 bread near a faction resident.",
                    "minecraft:bread", 12, 0, 6),
            new TaskDef("zombies", "Clear the Infestation",
                    "Kill 8 zombies close to these residents.",
                    "", 8, 0, 10),
            new TaskDef("wood", "Help Build",
                    "Drop 16 oak logs for the builders.",
                    "minecraft:oak_log", 16, 10, 12),
            new TaskDef("stone", "Repair the Camp",
                    "Drop 24 cobblestone for repairs.",
                    "minecraft:cobblestone", 24, 20, 14),
            new TaskDef("scout", "Scouting Run",
                    "Reach a point at least 96 blocks from the camp and report back.",
                    "", 1, 20, 12),
            new TaskDef("medical", "Medical Resupply",
                    "Drop 8 paper supplies for field treatment.",
                    "minecraft:paper", 8, 50, 18));

    /**
     * Linear scan over the seven definitions; unknown ids give null, which task start turns into
     * an error and completeTask treats as a no-op.
     */
    private static TaskDef taskDef(String id) {
        for (TaskDef d : TASKS) if (d.id().equals(id)) return d;
        return null;
    }

    private record TaskDef(String id, String name, String description,
                           String item, int required, int trust, int reward) {}

    /**
     * One active task per player, stored in Data.factionTasks under the player's UUID; progress
     * counts delivered items, kills, or 0/1 for scouting.
     */
    public static final class FactionTask {
        public UUID group;
        public String faction = "";
        public String type = "";
        public int progress;
        public long started;

        public FactionTask() {
        }

        /**
         * The faction is copied at start so taskKill can compare it with the group's current
         * faction later.
         */
        public FactionTask(Group g, String type, long now) {
            this.group = g.id;
            this.faction = g.faction;
            this.type = type;
            this.started = now;
        }
    }

    /**
     * Defaults written to faction-life.json on first start; every numeric limit checked in the
     * constructor must fall in its range or the constructor throws.
     */
    public static final class Options {
        public boolean urbanSettlements = true;
        public boolean autonomousSettlements = true;
        public boolean offlineProgression = true;
        /**
         * Second and minute values here are multiplied to milliseconds where they are used,
         * because all timers compare against now() in wall-clock milliseconds.
         */
        public int offlineIntervalSeconds = 300;
        public int offlineCatchupMinutes = 120;
        public int offlineProductionCap = 32;
        public int cargoCap = 256;
        public boolean enabled = true;
        /**
         * maximumGroups counts groups that are not REMOVED; maximumNPCs is compared with
         * activeResidents(), which counts only living residents of awake groups.
         */
        public int maximumGroups = 96, maximumNPCs = 24, groupSize = 3, wakeRadius = 80;
        public int spawnCooldownSeconds = 600, growthActiveMinutes = 20, guardMinutes = 30;
        public int guardEmeralds = 16, tradeEmeralds = 4;
        public int starterShelterSeconds = 120;
        public boolean firstDayShelter = true;
        public int resourceSearchSeconds = 120;
        public int relocationTimeoutSeconds = 180;
        public int veteranMinutes = 60;
        public int medicalResupplyMinutes = 30;
        /**
         * Must lie strictly between 0 and 1, or the constructor rejects the file.
         */
        public double openWorldHealThreshold = .65;
        /**
         * Set to 2 by the constructor when a file lacks the key, after the old file has been
         * backed up.
         */
        public int schemaVersion = 2;
        public int talkCooldownSeconds = 600, giftCooldownSeconds = 900, tradeTrustCooldownSeconds = 300;
        public int saveIntervalSeconds = 60;
        public double explorationSpawnChance = .08;
        public List<String> dimensions = new ArrayList<>(List.of("minecraft:overworld"));
        public List<String> hostileFactions = new ArrayList<>(List.of("bandits", "cartel"));
        /**
         * rival() checks both directions, so listing military under bandits also makes bandits
         * rivals of military.
         */
        public Map<String, List<String>> rivalries = new LinkedHashMap<>(Map.of(
                "bandits", List.of("military", "elite_military"),
                "cartel", List.of("organized_crime", "military"),
                "elite_military", List.of("organized_crime")));
    }

    /**
     * Persisted state. social holds "player:faction:kind" keys mapped to the millisecond time when
     * that kind of trust gain is allowed again. dialogue holds "player:faction:topic" keys mapped
     * to the next line index. taskCooldowns holds "player:faction:taskId" keys mapped to expiry
     * times, and exploration holds the earliest time each player may trigger another exploration
     * spawn.
     */
    public static final class Data {
        public Map<UUID, Group> groups = new LinkedHashMap<>();
        public Map<UUID, Long> exploration = new HashMap<>();
        public Map<UUID, Map<String, Integer>> relationships = new HashMap<>();
        public Map<String, Long> social = new HashMap<>();
        public Map<String, Long> dialogue = new HashMap<>();
        public Map<UUID, Map<String, Map<String, Integer>>> reputationHistory = new HashMap<>();
        public Map<UUID, FactionTask> factionTasks = new HashMap<>();
        public Map<String, Long> taskCooldowns = new HashMap<>();
    }

    /**
     * Status is one of ROAMING, SURVEYING, BUILDING, SETTLED, CONFLICT, RAIDED, CLEANUP or
     * REMOVED. home and travelTarget are packed block positions. layers lists journal files in the
     * order edits were applied, except that the harvest journal is inserted at index 0.
     */
    public static final class Group { public SettlementClock.State evolution = new SettlementClock.State();
        public Map<String, Integer> cargo = new LinkedHashMap<>();
        public CargoStorage.State storage = new CargoStorage.State();
        public UUID id = UUID.randomUUID(), invitedBy; public String faction, world;
        /**
         * activeSeconds grows by 10 for each 10-second check in which the group is awake and
         * observed; nextGrowth is compared against it, not against wall time.
         */
        public String status = "ROAMING"; public long home, activeSeconds, nextGrowth, travelTarget, lastResourceAt; public int relocationAttempts, lastResourceScore;
        public boolean moveRequested;
        public boolean compactCamp, urban; public long urbanExit; public int urbanSearchCursor; public Map<Long, Boolean> scaffolds = new LinkedHashMap<>();
        /**
         * timber, stone, construction and food are abstract stockpiles spent by growth, upkeep and
         * trade; food starts at 16.
         */
        public List<Long> visitedSites = new ArrayList<>(); public String workJournal = ""; public int tier, timber, stone, construction, food = 16;
        public List<Person> people = new ArrayList<>(); public List<String> layers = new ArrayList<>();
        /**
         * The group's social map holds per-group timers such as "delivery", "deliveryStart" and
         * "food:<resident>" work cooldowns, all in milliseconds.
         */
        public Map<UUID, Integer> reputation = new HashMap<>(); public Map<String, Long> social = new HashMap<>();
        public boolean raidClaimed, auditRequired, workstations; public UUID attacker; public long threatenedUntil; public String diagnostic = ""; }
    /**
     * nbt is the resident entity's last saved tag as text; visual is set to faction index times 6
     * plus the resident's slot, so each faction gets its own block of six looks.
     */
    public static final class Person { public UUID id = UUID.randomUUID(), hiredBy; public long hiredUntil, lastPromotion = System.currentTimeMillis(), lastMedical; public int veteranRank; public String nbt = ""; public boolean dead; public int visual; }
    /**
     * Ordered by due time, so the queue head is always the earliest group to check.
     */
    private record Due(long at, UUID group) implements Comparable<Due> { public int compareTo(Due d) { return Long.compare(at, d.at); } }
    /**
     * Pairs a survey in progress with the player who started it; only in memory, which is why the
     * constructor resets SURVEYING groups to ROAMING.
     */
    private record SurveyJob(TerrainSite.Survey survey, UUID player) {}

    private final MissionService missions; public final Options options; public final Data data;
    final SettlementEvolution evolution;
    final CargoStorage cargoStorage;
    /**
     * awake holds the groups whose residents are currently meant to be spawned; resident caps and
     * the periodic checks depend on it.
     */
    private final RoamingWork roaming; private final DurableStore disk; private final Set<UUID> awake = new HashSet<>();
    /**
     * At most one entry per group, because schedule() removes any old entry before adding a new
     * one.
     */
    private final PriorityQueue<Due> due = new PriorityQueue<>();
    /**
     * World id, then a 128-block grid cell key, then the ids of groups whose home falls in that
     * cell; rebuilt from Data in the constructor and kept current by index().
     */
    private final Map<String, Map<Long, Set<UUID>>> spatial = new HashMap<>();
    private final Map<UUID,Long> speechCursor = new HashMap<>();
    /**
     * Per-resident speech, dialogue and movement state that is never saved; sleep() clears it for
     * every resident of the group it puts to sleep.
     */
    private final Map<UUID,Long> groupSpeech = new HashMap<>(); private final Map<String,Long> ambientLines = new HashMap<>(); private final Map<UUID,Long> moveAfter = new HashMap<>(); private final Map<UUID,BlockPos> moveGoal = new HashMap<>(); private final Map<String, WorldJournal> journals = new HashMap<>();
    private FactionDialogue dialogue; private boolean dirty; private long nextSave;
    private final Map<UUID, SurveyJob> surveying = new HashMap<>();
    /**
     * Index of the layer cleanup is currently restoring; it counts down to -1, at which point the
     * group becomes REMOVED.
     */
    private final Map<UUID, Integer> cleanupLayer = new HashMap<>();
    /**
     * Records whether any restored layer reported world changes during recovery; it becomes
     * auditRequired when cleanup finishes.
     */
    private final Map<UUID, Boolean> recoveryChanged = new HashMap<>();
    /**
     * building maps a group to the journal currently being applied or restored; work is a
     * round-robin queue, and tick() takes one entry from the front each call and re-adds
     * unfinished entries at the back.
     */
    private final Map<UUID, WorldJournal> building = new HashMap<>(); private final java.util.ArrayDeque<UUID> work = new java.util.ArrayDeque<>();
    /**
     * menus remembers which group each player last had a menu for, so action() knows the target
     * group without the client naming it.
     */
    private final Map<UUID, Long> lastSpeech = new HashMap<>(); private final Map<UUID, UUID> menus = new HashMap<>();
    /**
     * Per-player time before which clicks are ignored; action() sets it 500 ms ahead on each
     * accepted click.
     */
    private final Map<UUID, Long> clickTimes = new HashMap<>();

    /**
     * States in which exists() refuses to keep a resident entity; visit() and tick() also skip
     * SURVEYING when deciding to wake a group.
     */
    private static final Set<String> INACTIVE_NPC_STATES = Set.of("REMOVED", "CLEANUP", "CONFLICT", "RAIDED", "BUILDING");
    private record RewardEntry(String item, int weight, int minTrust, int count) {}
    /**
     * Weighted reward table for completed tasks. An entry is eligible only when the player's
     * standing with the faction reaches minTrust and its item id is registered, and count is the
     * stack size given.
     */
    private static final List<RewardEntry> FACTION_REWARDS = List.of(
            new RewardEntry("survival_instinct:bandage", 20, 0, 2),
            new RewardEntry("survival_instinct:antibiotics", 14, 0, 1),
            new RewardEntry("survival_instinct:body_armor_plate_i", 12, 10, 1),
            new RewardEntry("survival_instinct:survival_medkit", 10, 20, 1),
            new RewardEntry("survival_instinct:green_rockie_armor_chestplate", 5, 50, 1),
            new RewardEntry("survival_instinct:body_armor_plate_ii", 5, 50, 1),
            new RewardEntry("survival_instinct:military_helmet", 3, 80, 1),
            new RewardEntry("caltevel_drugs:burner_phone", 12, 0, 1),
            new RewardEntry("caltevel_drugs:botanical_resin", 9, 10, 2),
            new RewardEntry("caltevel_drugs:shrooms_finished", 7, 20, 1),
            new RewardEntry("caltevel_drugs:xtc_finished", 6, 20, 1),
            new RewardEntry("caltevel_drugs:cocaine_finished", 4, 50, 1),
            new RewardEntry("caltevel_drugs:meth_finished", 3, 50, 1),
            new RewardEntry("caltevel_drugs:heroin_finished", 2, 80, 1),
            new RewardEntry("tacz:ammo", 12, 10, 16),
            new RewardEntry("tacz:ammo_box", 5, 50, 1),
            new RewardEntry("tacz:modern_kinetic_gun", 2, 80, 1));

    /**
     * Setup runs in this order: helpers, store, config read, migration, validation, config
     * rewrite, then the saved data with missing maps filled in. Each group is then indexed and
     * rescheduled, and interrupted edits are recovered, followed by a final save. Any exception
     * leaves the object unconstructed.
     */
    public FactionLife(MissionService missions) throws Exception {
        this.missions = missions;
        this.roaming = new RoamingWork(this, missions);
        this.evolution = new SettlementEvolution(this, missions);
        this.cargoStorage = new CargoStorage(this, missions);
        // All faction data and settlement journals live in a caltevel-factions folder under a path
        // taken from the server.
        disk = new DurableStore(missions.server.m_129843_(LevelResource.f_78182_).resolve("caltevel-factions"));
        Path file = FMLPaths.CONFIGDIR.get().resolve("caltevel-armed-npcs/faction-life.json");
        if (!java.nio.file.Files.exists(file)) java.nio.file.Files.writeString(file, ArmedMod.JSON.toJson(new Options()));
        var object = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)).getAsJsonObject();
        // A file without schemaVersion is copied to a sibling backup first. A maximumGroups of
        // exactly 8 is then raised to 96 and the version key added; other values are left alone.
        if (!object.has("schemaVersion")) {
            java.nio.file.Files.copy(file, file.resolveSibling("faction-life.pre-0.4.7.json"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            if (object.has("maximumGroups") && object.get("maximumGroups").getAsInt() == 8) object.addProperty("maximumGroups", 96);
            object.addProperty("schemaVersion", 2);
        }
        options = ArmedMod.JSON.fromJson(object, Options.class);
        // A single out-of-range field rejects the whole file; for example a wakeRadius of 20 or an
        // explorationSpawnChance of 1.5 throws here.
        if (options == null || options.maximumGroups < 1 || options.maximumGroups > 1024 || options.maximumNPCs < 1
                || options.maximumNPCs > 96 || options.groupSize < 1 || options.groupSize > 6
                || options.wakeRadius < 32 || options.wakeRadius > 128 || options.growthActiveMinutes < 1
                || options.tradeEmeralds < 1 || options.guardEmeralds < 1 || options.guardMinutes < 1
                || options.spawnCooldownSeconds < 60 || options.explorationSpawnChance < 0
                || options.explorationSpawnChance > 1 || options.talkCooldownSeconds < 60
                || options.giftCooldownSeconds < 60 || options.tradeTrustCooldownSeconds < 60
                || options.saveIntervalSeconds < 10 || options.offlineIntervalSeconds < 60
                || options.offlineCatchupMinutes < 1 || options.offlineCatchupMinutes > 1440 || options.offlineProductionCap < 1 || options.offlineProductionCap > 256 || options.cargoCap < 64 || options.cargoCap > 4096 || options.starterShelterSeconds < 30 || options.resourceSearchSeconds < 30 || options.relocationTimeoutSeconds < 30 || options.veteranMinutes < 1 || options.medicalResupplyMinutes < 1 || options.openWorldHealThreshold <= 0 || options.openWorldHealThreshold >= 1) throw new IllegalArgumentException("Invalid faction-life.json limits");
        // Writing the parsed options back fills the file with any fields it lacked, at their
        // declared defaults.
        java.nio.file.Files.writeString(file, ArmedMod.JSON.toJson(options)); dialogue = new FactionDialogue(file.getParent());
        String saved = disk.read("factions.json"); data = saved == null ? new Data() : ArmedMod.JSON.fromJson(saved, Data.class);
        // Saves written before these maps existed parse them as null, so they are replaced with
        // empty maps before use.
        if (data.reputationHistory == null) data.reputationHistory = new HashMap<>();
        if (data.factionTasks == null) data.factionTasks = new HashMap<>();
        if (data.taskCooldowns == null) data.taskCooldowns = new HashMap<>();
        for (Group g : data.groups.values()) {
            if (g.scaffolds == null) g.scaffolds = new LinkedHashMap<>();
            if (g.evolution == null) g.evolution = new SettlementClock.State();
            if (g.cargo == null) g.cargo = new LinkedHashMap<>(); if (g.storage == null) g.storage = new CargoStorage.State();
            // A group with tier above 0 has already built, so its survey is marked done. A
            // SURVEYING group is put back to ROAMING because its survey job lived only in memory
            // and is gone after a restart.
            if (g.tier > 0) g.evolution.surveyed = true; index(g); evolution.schedule(g); if (g.status.equals("SURVEYING")) g.status = "ROAMING";
            // A group caught mid-build, raided, or in cleanup, and a REMOVED group still flagged
            // for audit, is forced into CLEANUP so its journal layers are rolled back from the
            // newest.
            if (g.status.equals("BUILDING") || g.status.equals("RAIDED") || g.status.equals("CLEANUP") || g.status.equals("REMOVED") && g.auditRequired) { g.status = "CLEANUP"; loadCleanup(g); }
        }
        save();
    }

    /**
     * Resolves the group's stored world id to a level; callers treat a null result as the
     * dimension being unavailable.
     */
    ServerLevel level(Group g) { return missions.server.m_129880_(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation(g.world))); }
    /**
     * Wall-clock milliseconds, so cooldowns, hires and threat windows keep running while the
     * server is off.
     */
    long now() { return System.currentTimeMillis(); }
    void markDirty() { dirty = true; }
    /**
     * Clears dirty and pushes the next periodic save saveIntervalSeconds ahead; tick() saves again
     * only once dirty and that time has passed.
     */
    void save() throws Exception { disk.write("factions.json", ArmedMod.JSON.toJson(data)); dirty = false; nextSave = now() + options.saveIntervalSeconds * 1000L; }
    /**
     * Runs when a resident entity attaches. It is checkpointed and dropped with m_146870_ if
     * factions are disabled or it is not a living member of an active group. It is also dropped if
     * its group is not awake and LifeRules.capacity rejects the group's living count on top of
     * activeResidents(). Otherwise the group is marked awake and scheduled if it was not already.
     */
    public void attached(ArmedNPC n) { if (!options.enabled || !exists(n) || (!awake.contains(n.mission) && !LifeRules.capacity(activeResidents(), (int) group(n.mission).people.stream().filter(p -> !p.dead).count(), options.maximumNPCs))) { checkpoint(n); n.m_146870_(); return; } Group g = group(n.mission); if (awake.add(g.id)) schedule(g); }
    public Group group(UUID id) { return data.groups.get(id); }
    public boolean exists(ArmedNPC n) {
        Group g = group(n.mission);
        // The entity must stand in the group's own world, and that world must be enabled and
        // allowed.
        if (g == null || INACTIVE_NPC_STATES.contains(g.status) || !options.dimensions.contains(g.world) || !UrbanSites.earthAllowed(g.world) || !g.world.equals(n.m_9236_().m_46472_().m_135782_().toString())) return false;
        for (Person p : g.people) if (!p.dead && p.id.equals(n.m_20148_())) return true; return false;
    }
    public int standing(UUID player, String faction) { return data.relationships.getOrDefault(player, Map.of()).getOrDefault(faction, 0); }
    private void reputation(UUID player, String faction, int delta) { reputation(player, faction, delta, "Conflict"); }
    /**
     * The new standing is clamped to -100..100, and the history records the change actually
     * applied. For example 95 plus 10 stores 100 and logs +5 under the given reason.
     */
    private void reputation(UUID player, String faction, int delta, String reason) {
        Map<String, Integer> map = data.relationships.computeIfAbsent(player, k -> new HashMap<>());
        int before = map.getOrDefault(faction, 0), after = Math.max(-100, Math.min(100, before + delta));
        map.put(faction, after);
        data.reputationHistory.computeIfAbsent(player, k -> new HashMap<>())
                .computeIfAbsent(faction, k -> new LinkedHashMap<>())
                .merge(reason, after - before, Integer::sum);
    }
    /**
     * Two player-state checks first exempt the player. After that, hostility holds below -20
     * standing, below 20 for factions listed in hostileFactions, or while the player is the
     * recorded attacker and threatenedUntil is still ahead. A bandits standing of 15 is hostile;
     * 20 is not.
     */
    public boolean hostile(Group g, ServerPlayer p) { return !p.m_7500_() && !p.m_5833_() && (standing(p.m_20148_(), g.faction) < -20 || (options.hostileFactions.contains(g.faction) && standing(p.m_20148_(), g.faction) < 20) || (p.m_20148_().equals(g.attacker) && g.threatenedUntil > now())); }
    private boolean rival(String a, String b) { return options.rivalries.getOrDefault(a, List.of()).contains(b) || options.rivalries.getOrDefault(b, List.of()).contains(a); }

    /**
     * Replaces any pending check for the group with one 10 seconds from now.
     */
    void schedule(Group g) { due.removeIf(d -> d.group.equals(g.id)); due.add(new Due(now() + 10_000L, g.id)); }

    public UUID adminSpawn(ServerPlayer admin, String faction) throws Exception { return adminSpawn(admin, faction, 1); }
    public UUID adminSpawn(ServerPlayer admin, String faction, int size) throws Exception {
        // The faction's position in settings sets the visual block, so it must be found before any
        // group is created.
        if (size < 1 || size > 6) throw new IllegalArgumentException("Group size must be 1..6"); if (!options.enabled) throw new IllegalStateException("Open-world factions disabled in faction-life.json"); int factionIndex = -1; for (int i = 0; i < missions.settings.factions.size(); i++) if (missions.settings.factions.get(i).id.equals(faction)) { factionIndex = i; break; } if (factionIndex < 0) throw new IllegalArgumentException("Unknown faction: " + faction);
        ServerLevel l = admin.m_284548_(); if (!options.dimensions.contains(l.m_46472_().m_135782_().toString()) || !UrbanSites.earthAllowed(l.m_46472_().m_135782_().toString())) throw new IllegalStateException("Dimension not enabled for open-world factions");
        // Scans a 7 by 7 square around the admin, column by column in x, and takes the first
        // position that passes the level, border, headroom and floor checks.
        BlockPos origin = admin.m_20183_(), at = null; for (int dx = -3; dx <= 3 && at == null; dx++) for (int dz = -3; dz <= 3 && at == null; dz++) { BlockPos q = origin.m_7918_(dx, 0, dz); if (l.m_46805_(q) && l.m_6857_().m_61937_(q) && l.m_8055_(q).m_60812_(l, q).m_83281_() && l.m_8055_(q.m_7494_()).m_60812_(l, q.m_7494_()).m_83281_() && !l.m_8055_(q.m_7495_()).m_60812_(l, q.m_7495_()).m_83281_()) at = q; }
        if (at == null) throw new IllegalStateException("No safe loaded spawn space nearby"); if (missions.plugins.protectedArea(admin, l, at.m_7918_(-1, -2, -1), at.m_7918_(1, 3, 1), missions.settings.requireWG)) throw new IllegalStateException("Protected area prevents faction spawn");
        // The limit counts non-REMOVED groups and living residents of awake groups; adding size
        // must not exceed maximumNPCs.
        long groups = data.groups.values().stream().filter(g -> !g.status.equals("REMOVED")).count(); long npcs = activeResidents(); if (groups >= options.maximumGroups || npcs + size > options.maximumNPCs) throw new IllegalStateException("Faction group/NPC limit reached");
        Group g = new Group(); g.world = l.m_46472_().m_135782_().toString(); g.home = at.m_121878_(); g.faction = faction; g.diagnostic = "ADMIN_TEST"; for (int i = 0; i < size; i++) { Person p = new Person(); p.visual = factionIndex * 6 + i; g.people.add(p); } data.groups.put(g.id, g); index(g);
        // The group is saved before wake() spawns anything, so entities only exist for a group
        // already on disk.
        try { save(); wake(g); evolution.schedule(g); }
        catch (Exception failure) {
            // On failure the new group is taken out of Data and every transient map, and a
            // best-effort save records its removal before the original error is rethrown.
            data.groups.remove(g.id);
            for (Person p : g.people) { roaming.forget(p.id); moveAfter.remove(p.id); moveGoal.remove(p.id); lastSpeech.remove(p.id); speechCursor.remove(p.id); ambientLines.keySet().removeIf(k -> k.startsWith(p.id.toString() + ":")); }
            groupSpeech.remove(g.id);
            for (String file : g.layers) journals.remove(file);
            awake.remove(g.id); due.removeIf(d -> d.group.equals(g.id));
            try { save(); } catch (Exception ignored) {}
            throw failure;
        }
        return g.id;
    }
    /**
     * Runs for a player in an enabled dimension. It first wakes nearby eligible groups, then, when
     * spawn is true, may create a new exploration group near the player. Any error is logged and
     * the visit simply ends.
     */
    public void visit(ServerPlayer p, boolean spawn) {
        if (!options.enabled || !options.dimensions.contains(p.m_9236_().m_46472_().m_135782_().toString()) || !UrbanSites.earthAllowed(p.m_9236_().m_46472_().m_135782_().toString())) return;
        try {
        // near() returns every group in the overlapping grid cells, so the exact squared distance
        // to home is checked here; a wakeRadius of 80 means under 6400.
        for (Group g : near(p.m_9236_().m_46472_().m_135782_().toString(), p.m_146903_(), p.m_146907_(), options.wakeRadius))
            if (g.world.equals(p.m_9236_().m_46472_().m_135782_().toString()) && BlockPos.m_122022_(g.home).m_123331_(p.m_20183_()) < (double) options.wakeRadius * options.wakeRadius
                    && !Set.of("REMOVED", "CLEANUP", "CONFLICT", "RAIDED", "BUILDING", "SURVEYING").contains(g.status)) wake(g);
        // Spawning needs spawn set, the player to pass one state check, the exploration cooldown
        // to be over, and a random draw at or below explorationSpawnChance.
        if (!spawn || p.m_5833_() || !options.dimensions.contains(p.m_9236_().m_46472_().m_135782_().toString()) || data.exploration.getOrDefault(p.m_20148_(), 0L) > now() || p.m_217043_().m_188500_() > options.explorationSpawnChance) return;
        long groups = data.groups.values().stream().filter(g -> !g.status.equals("REMOVED")).count(), count = activeResidents();
        // A 15-second cooldown is set before trying, so a failed search is not repeated on every
        // visit; a success below replaces it with spawnCooldownSeconds.
        if (groups >= options.maximumGroups || count + options.groupSize > options.maximumNPCs) return; data.exploration.put(p.m_20148_(), now() + 15_000); markDirty(); ServerLevel l = p.m_284548_();
        // Up to 8 tries at random offsets from -32 to 32 on each axis (nextInt(65) minus 32);
        // positions whose chunk (coordinate shifted right by 4) is not loaded are skipped.
        for (int attempt = 0; attempt < 8; attempt++) { int x = p.m_146903_() + p.m_217043_().m_188503_(65) - 32, z = p.m_146907_() + p.m_217043_().m_188503_(65) - 32; if (!l.m_7232_(x >> 4, z >> 4)) continue; BlockPos raw = new BlockPos(x, p.m_146904_(), z);
            // In a city the stand spot comes from UrbanSites; elsewhere from the surface height,
            // where Integer.MIN_VALUE means no surface and leaves at as null.
            boolean city = options.urbanSettlements && UrbanSites.city(l, raw); int y = city ? Integer.MIN_VALUE : TerrainSite.surfaceHeight(l, x, z); BlockPos at = city ? UrbanSites.streetStand(l, raw) : y == Integer.MIN_VALUE ? null : new BlockPos(x, y, z);
            // A spot is rejected when a city stand lies more than half the wake radius above or
            // below the player, or when it fails the border, headroom or ground checks. Active
            // missions within 96 blocks, another non-removed group whose home is within 128 blocks
            // (16384 squared), or a protected area around the camp also reject it.
            if (at == null || city && Math.abs(at.m_123342_() - p.m_146904_()) > options.wakeRadius / 2 || !l.m_6857_().m_61937_(at) || !l.m_8055_(at).m_60795_() || !l.m_8055_(at.m_7494_()).m_60795_() || (!city && !TerrainSite.ground(l.m_8055_(at.m_7495_()))) || !missions.state.free(l.m_46472_().m_135782_().toString(), x, z, 96)
                    || !near(l.m_46472_().m_135782_().toString(), x, z, 128).stream().filter(g -> !g.status.equals("REMOVED") && g.world.equals(l.m_46472_().m_135782_().toString())).filter(g -> BlockPos.m_122022_(g.home).m_123331_(at) < 16384.0).toList().isEmpty()
                    || missions.plugins.protectedArea(p, l, at.m_7918_(-8, -2, -8), at.m_7918_(8, 8, 8), missions.settings.requireWG)) continue;
            // The faction is drawn at random and groupSize residents are created; the group is
            // saved, woken and given an evolution schedule, and the loop stops after the first
            // success.
            Group g = new Group(); g.world = l.m_46472_().m_135782_().toString(); g.home = at.m_121878_(); int f = p.m_217043_().m_188503_(missions.settings.factions.size()); g.faction = missions.settings.factions.get(f).id; for (int i = 0; i < options.groupSize; i++) { Person n = new Person(); n.visual = f * 6 + i; g.people.add(n); } data.groups.put(g.id, g); index(g); data.exploration.put(p.m_20148_(), now() + options.spawnCooldownSeconds * 1000L); save(); wake(g); evolution.schedule(g); break; }
        } catch (Exception e) { ArmedMod.LOG.warn("Faction visit stopped safely: {}", e.toString()); }
    }

    /**
     * Returns early if the group is already awake, paused, or in a disabled dimension. Offline
     * progress is applied before the capacity test, and a group that would exceed maximumNPCs is
     * rescheduled rather than spawned.
     */
    void wake(Group g) throws Exception {
        if (awake.contains(g.id) || g.evolution.paused || !options.dimensions.contains(g.world) || !UrbanSites.earthAllowed(g.world)) return; evolution.catchup(g, now()); if (!LifeRules.capacity(activeResidents(), (int) g.people.stream().filter(p -> !p.dead).count(), options.maximumNPCs)) { schedule(g); return; }
        // No spawning happens unless the level exists and the home position passes the level
        // check, so wake never works in unready terrain.
        ServerLevel l = level(g); BlockPos h = BlockPos.m_122022_(g.home); if (l == null || !l.m_46805_(h)) return;
        // An urban home whose room check fails, or whose surroundings are claimed, stays asleep;
        // only after these checks is the group added to awake.
        if (g.urban && (!UrbanSites.room(l, h) || BaseProtectionBridge.protectedArea(l, h.m_7918_(-8, -2, -8), h.m_7918_(8, 6, 8)))) return; awake.add(g.id);
        for (Person p : g.people) {
            // Residents that are dead, or whose UUID already resolves to an entity in the level,
            // are skipped. The new entity takes the person's UUID so later lookups by p.id find
            // it.
            if (p.dead || l.m_8791_(p.id) != null) continue; BlockPos safe = g.urban ? UrbanSites.residentSpawn(l, h, p.visual) : safeSpawn(l, h, p.visual); if (safe == null) continue; ArmedNPC n = Content.NPC.get().m_20615_(l); n.openWorld = true; n.m_20084_(p.id);
            // A saved tag restores the resident; otherwise it is configured fresh. openWorld and
            // home are set after either path so they reflect the group's current state.
            if (!p.nbt.isEmpty()) n.m_20258_(TagParser.m_129359_(p.nbt)); else { n.configure(g.id, g.faction, p.visual, h, false, false); n.openWorld = true; } n.home = h; n.openWorld = true; n.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, 0, 0); l.m_7967_(n);
        } schedule(g);
    }
    /**
     * Walks the 49 cells of a 7 by 7 square, starting at index seed times 7 mod 49 and mapping n
     * to offset (n mod 7 minus 3, n div 7 minus 3). With seed 2 the first try is index 14, offset
     * (-3, -1). If no cell passes, home itself is returned.
     */
    private BlockPos safeSpawn(ServerLevel l, BlockPos h, int seed) { for (int i = 0; i < 49; i++) { int n = Math.floorMod(seed * 7 + i, 49); BlockPos q = h.m_7918_(n % 7 - 3, 0, n / 7 - 3); if (l.m_46805_(q) && l.m_8055_(q).m_60812_(l, q).m_83281_() && l.m_8055_(q.m_7494_()).m_60812_(l, q.m_7494_()).m_83281_() && !l.m_8055_(q.m_7495_()).m_60812_(l, q.m_7495_()).m_83281_()) return q; } return h; }
    /**
     * Moves home, re-indexes the group, and resets travel state for live residents so they stop
     * heading for the old camp.
     */
    void reanchor(Group g, BlockPos home) { g.home = home.m_121878_(); index(g); ServerLevel l = level(g); if (l == null) return; for (Person p : g.people) { Entity entity = l.m_8791_(p.id); if (entity instanceof ArmedNPC n && !n.m_213877_()) { n.home = home; roaming.forget(p.id); moveAfter.remove(p.id); moveGoal.remove(p.id); } } }

    /**
     * A group counts as observed when the level query with wakeRadius finds a match around home or
     * around any live resident.
     */
    boolean observed(Group g) { ServerLevel l = level(g); if (l == null) return false; BlockPos h = BlockPos.m_122022_(g.home); if (l.m_45924_(h.m_123341_(), h.m_123342_(), h.m_123343_(), options.wakeRadius, false) != null) return true; for (Person p : g.people) { Entity entity = l.m_8791_(p.id); if (entity instanceof ArmedNPC n && !n.m_213877_() && l.m_45924_(n.m_20185_(), n.m_20186_(), n.m_20189_(), options.wakeRadius, false) != null) return true; } return false; }

    /**
     * Stores the resident's full entity tag as text, so the next wake restores health, gear and
     * other saved entity state.
     */
    public void checkpoint(ArmedNPC npc) { Group g = group(npc.mission); if (g == null) return; for (Person p : g.people) if (p.id.equals(npc.m_20148_())) { CompoundTag t = new CompoundTag(); npc.m_20240_(t); p.nbt = t.toString(); break; } }

    /**
     * Each resident is checkpointed and saved to disk before any entity is removed, so a failed
     * save leaves the entities in place. The group is then dropped from awake and the due queue,
     * and handed to the evolution schedule for offline progress.
     */
    void sleep(Group g) throws Exception { g.evolution.lastUpdate = now(); ServerLevel l = level(g); if (l != null) for (Person p : g.people) { Entity e = l.m_8791_(p.id); if (e instanceof ArmedNPC n) checkpoint(n); } save(); if (l != null) for (Person p : g.people) { Entity e = l.m_8791_(p.id); if (e instanceof ArmedNPC) e.m_146870_(); } for (Person p : g.people) { roaming.forget(p.id); moveAfter.remove(p.id); moveGoal.remove(p.id); lastSpeech.remove(p.id); speechCursor.remove(p.id); ambientLines.keySet().removeIf(k -> k.startsWith(p.id.toString() + ":")); } groupSpeech.remove(g.id); for (String f : g.layers) journals.remove(f); awake.remove(g.id); due.removeIf(d -> d.group.equals(g.id)); evolution.schedule(g); }

    public void stop() {
        // Iterates over a copy because sleep() removes each id from awake.
        try { for (UUID id : new ArrayList<>(awake)) { Group g = group(id); if (g != null) sleep(g); } save(); }
        catch (Exception e) { ArmedMod.LOG.error("Faction state save failed; existing journals retained", e); }
    }

    /**
     * Each call handles evolution, scout progress, a periodic save, at most one due group and at
     * most one work item; errors are logged and retried on later ticks, with journals kept on
     * disk.
     */
    public void tick() { try {
        evolution.tick();
        // A scouting run counts once its player stands 96 or more blocks (9216 squared) from the
        // camp, in the camp's world.
        for (Map.Entry<UUID, FactionTask> e : data.factionTasks.entrySet()) { if (!e.getValue().type.equals("scout") || e.getValue().progress >= 1) continue; Group g = group(e.getValue().group); ServerPlayer p = missions.server.m_6846_().m_11259_(e.getKey()); if (g != null && p != null && g.world.equals(p.m_9236_().m_46472_().m_135782_().toString()) && p.m_20183_().m_123331_(BlockPos.m_122022_(g.home)) >= 9216) { e.getValue().progress = 1; markDirty(); } }
        // The head of the due queue is taken only when its time has come. A sleeping group wakes
        // if it is observed and not in a blocked state; an awake group is checked below.
        if (dirty && now() >= nextSave) save(); if (!due.isEmpty() && due.peek().at <= now()) { Group g = group(due.poll().group); if (g != null && !awake.contains(g.id) && observed(g) && !Set.of("REMOVED", "BUILDING", "CLEANUP", "CONFLICT", "SURVEYING", "RAIDED").contains(g.status)) wake(g); else if (g != null && awake.contains(g.id)) {
            // An awake group with no one near, or whose dimension is no longer allowed, goes to
            // sleep; otherwise it gains 10 active seconds, matching the 10-second reschedule.
            if (!observed(g) || !options.dimensions.contains(g.world) || !UrbanSites.earthAllowed(g.world)) sleep(g); else { g.activeSeconds += 10; g.evolution.lastUpdate = now(); dirty = true;
            // Growth here applies only when autonomous settlements are off. A settled rural group
            // below tier 3 needs growth time reached and timber of 8 times tier, plus stone of 4
            // times tier and construction of 2 times tier if it has workstations. At tier 2 that
            // is 16, 8 and 4. Costs are taken only if build() actually set BUILDING.
            if (!g.urban && !options.autonomousSettlements && g.status.equals("SETTLED") && g.tier < 3 && g.people.stream().anyMatch(p -> !p.dead) && g.activeSeconds >= g.nextGrowth && g.timber >= 8 * g.tier && (!g.workstations || g.stone >= 4 * g.tier && g.construction >= 2 * g.tier)) { int tier = g.tier; build(g, tier + 1, null); if (g.status.equals("BUILDING")) { g.timber -= 8 * tier; g.stone = Math.max(0, g.stone - 4 * tier); g.construction = Math.max(0, g.construction - 2 * tier); save(); } } if (awake.contains(g.id)) schedule(g); }
        } } if (work.isEmpty()) return; UUID id = work.removeFirst(); Group g = group(id); if (g == null) return;
        // An unfinished survey goes back to the end of the queue. A finished one needs a reference
        // player, or the group relocates. Otherwise home takes the surveyed height, and a group in
        // the SURVEY phase moves to BUILD (compact camp, or 8 timber and 4 stone) or GATHER. Any
        // other group builds tier 1 at once.
        SurveyJob pending = surveying.get(id); if (pending != null) { if (!pending.survey.step(missions.settings.surveyColumns)) { work.addLast(id); return; } surveying.remove(id); ServerPlayer ref = missions.server.m_6846_().m_11259_(pending.player); if (ref == null) ref = evolution.reference(g); if (!pending.survey.rejection.isEmpty() || ref == null) { evolution.relocate(g, pending.survey.rejection.isEmpty() ? "Survey reference unavailable" : pending.survey.rejection); g.status = "ROAMING"; g.diagnostic = pending.survey.rejection; save(); return; } g.home = new BlockPos(BlockPos.m_122022_(g.home).m_123341_(), pending.survey.y, BlockPos.m_122022_(g.home).m_123343_()).m_121878_(); if (g.evolution.phase.equals("SURVEY")) { g.evolution.surveyed = true; g.evolution.phase = g.compactCamp || g.timber >= 8 && g.stone >= 4 ? "BUILD" : "GATHER"; g.evolution.phaseSince = now(); g.status = "ROAMING"; save(); evolution.schedule(g); return; } try { build(g, 1, ref); } catch (Exception failure) { g.status = "ROAMING"; g.diagnostic = failure.getMessage(); save(); } return; }
        // A missing dimension sets CONFLICT and keeps the journal. A pause delays building but
        // never cleanup. With no journal loaded, cleanup loads its next layer, and each step
        // applies at most blocksPerTick cells before requeueing.
        WorldJournal j = building.get(id); ServerLevel l = level(g); if (l == null) { g.diagnostic = "Dimension unavailable; journal retained"; g.status = "CONFLICT"; save(); return; } boolean restore = g.status.equals("CLEANUP"); if (g.evolution.paused && !restore) { work.addLast(id); return; } if (j == null) { if (restore) loadCleanup(g); return; } if (!j.step(l, restore, missions.settings.blocksPerTick)) { work.addLast(id); return; }
        // Any cell the world changed under the journal stops the group in CONFLICT, with the
        // journal saved for admin repair.
        if (!j.conflicts.isEmpty()) { g.status = "CONFLICT"; g.diagnostic = "World changed at " + j.conflicts.size() + " cells; retained for admin repair"; j.persist(disk); save(); ArmedMod.LOG.warn("Faction settlement {}: {}", id, g.diagnostic); return; }
        // After a restored layer the index counts down and the next layer loads. With three layers
        // cleanup restores indexes 2, 1 and 0, then reaches -1, where loadCleanup marks the group
        // REMOVED.
        if (restore) { recoveryChanged.merge(g.id, j.changedDuringRecovery, (a,b) -> a || b); cleanupLayer.put(g.id, cleanupLayer.getOrDefault(g.id, g.layers.size() - 1) - 1); loadCleanup(g); }
        else { g.tier++; g.workstations = !g.compactCamp || g.tier >= 2; g.nextGrowth = g.activeSeconds + options.growthActiveMinutes * 60L; g.status = "SETTLED"; g.evolution.phase = "STORAGE"; g.evolution.phaseSince = now(); evolution.schedule(g); g.auditRequired = false; building.remove(id); save(); if (observed(g)) { wake(g); schedule(g); } }
    } catch (Exception e) { ArmedMod.LOG.error("Faction task paused; journals retained", e); } }

    /**
     * Starts at the newest layer when no index is stored. The journal is read from disk rather
     * than the cache and flagged as recovery, and the group is queued once. A missing file throws,
     * which stops cleanup with the status unchanged.
     */
    private void loadCleanup(Group g) throws Exception { int index = cleanupLayer.computeIfAbsent(g.id, id -> g.layers.size() - 1); if (index < 0) { g.status = "REMOVED"; for (String file : g.layers) journals.remove(file); g.auditRequired = recoveryChanged.getOrDefault(g.id, false); building.remove(g.id); cleanupLayer.remove(g.id); recoveryChanged.remove(g.id); save(); return; } String raw = disk.read(g.layers.get(index)); if (raw == null) throw new IllegalStateException("Missing settlement journal"); WorldJournal j = ArmedMod.JSON.fromJson(raw, WorldJournal.class); j.recovery = true; building.put(g.id, j); if (!work.contains(g.id)) work.add(g.id); }
    /**
     * Checks every chunk column covering 24 blocks around c; with c at x 100 that is chunk x 4
     * through 7 (76 >> 4 to 124 >> 4).
     */
    boolean areaLoaded(ServerLevel l, BlockPos c) { for (int x = (c.m_123341_() - 24) >> 4; x <= (c.m_123341_() + 24) >> 4; x++) for (int z = (c.m_123343_() - 24) >> 4; z <= (c.m_123343_() + 24) >> 4; z++) if (!l.m_7232_(x, z)) return false; return true; }
    /**
     * Requires the area to be loaded first. A compact camp at tier 0 gets a small fixed survey;
     * others use the configured cut and fill limits. The survey runs later through the work queue
     * under SURVEYING.
     */
    void invite(Group g, ServerPlayer p) throws Exception { ServerLevel l = level(g); BlockPos c = BlockPos.m_122022_(g.home); if (g.compactCamp ? !StarterCamp.loaded(l, c) : !areaLoaded(l, c)) throw new IllegalStateException("Explore the nearby area first; settlements never force new chunks."); TerrainSite.Survey survey = g.compactCamp && g.tier == 0 ? new TerrainSite.Survey(l, c.m_123341_(), c.m_123343_(), 2, 3, 3, 4) : new TerrainSite.Survey(l, c.m_123341_(), c.m_123343_(), missions.settings.maxCut, missions.settings.maxFill); surveying.put(g.id, new SurveyJob(survey, p.m_20148_())); g.status = "SURVEYING"; save(); work.add(g.id); }

    /**
     * Returns quietly if the level or area is not ready or no reference player is online. A
     * compact tier-1 camp checks a radius of 4, others 24. When upgrading a compact camp past tier
     * 1, a 7 by 7 by 4 volume is cleared in the plan before the settlement layout.
     */
    void build(Group g, int tier, ServerPlayer inviter) throws Exception { if (g.urban) throw new IllegalStateException("Urban home preserves the existing building; no rural template placement"); ServerLevel l = level(g); BlockPos c = BlockPos.m_122022_(g.home); if (l == null || (g.compactCamp && tier == 1 ? !StarterCamp.loaded(l, c) : !areaLoaded(l, c))) return; ServerPlayer ref = inviter != null ? inviter : missions.server.m_6846_().m_11259_(g.invitedBy); if (ref == null) return; int radius = g.compactCamp && tier == 1 ? 4 : 24; if (!missions.state.free(g.world, c.m_123341_(), c.m_123343_(), 48) || missions.plugins.protectedArea(ref, l, c.m_7918_(-radius, TerrainSite.BOTTOM, -radius), c.m_7918_(radius, TerrainSite.TOP, radius), missions.settings.requireWG)) throw new IllegalStateException("Settlement area is protected"); Map<BlockPos, BlockState> plan = new LinkedHashMap<>(); if (tier == 1 && g.compactCamp) StarterCamp.populate(l, plan, c); else { if (tier == 1) TerrainSite.prepare(l, plan, c); if (g.compactCamp && g.tier == 1) for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) for (int y = 0; y <= 3; y++) plan.put(c.m_7918_(x, y, z), Blocks.f_50016_.m_49966_()); SettlementPlans.populate(plan, c, tier, g.faction); }
        // Builds the last state each earlier layer wrote per cell, with later layers overriding
        // earlier ones; the check below uses it to tell the group's own blocks from foreign ones.
        Map<Long, String> owned = new HashMap<>(); for (String file : g.layers) { WorldJournal layer = journal(file); for (WorldJournal.Cell cell : layer.cells) owned.put(cell.pos, cell.after); }
        WorldJournal j = new WorldJournal(); j.mission = UUID.randomUUID(); j.dimension = g.world;
        // Cells already matching the plan and the storage cache cell are skipped. Any other cell
        // is blocked if it fails the block-entity or fluid-state checks, or holds a non-natural
        // block unlike the group's last write there; one such cell rejects the whole build.
        for (var e : plan.entrySet()) { BlockPos p = e.getKey(); BlockState before = l.m_8055_(p); if (before.equals(e.getValue())) continue; String old = WorldJournal.state(before); if (!g.storage.journal.isEmpty() && p.m_121878_() == g.storage.pos) continue; if (l.m_7702_(p) != null || !before.m_60819_().m_76178_() || !TerrainSite.natural(before) && !old.equals(owned.get(p.m_121878_()))) throw new IllegalStateException("Settlement upgrade blocked by player property at " + p.m_123344_()); j.cells.add(new WorldJournal.Cell(p, old, WorldJournal.state(e.getValue()), null)); }
        // Residents are checkpointed and despawned before the world changes, and the journal is
        // written to disk and listed as a layer before any block is placed, so cleanup can always
        // undo it.
        sleep(g); j.persist(disk); journals.put("poi-" + j.mission + ".json", j); g.layers.add("poi-" + j.mission + ".json"); g.auditRequired = true;
        g.status = "BUILDING"; save(); building.put(g.id, j); work.add(g.id); }

    /**
     * Looks up the group whose area contains p, considering only built or building groups within
     * 24 blocks. Urban areas span 7 blocks sideways and from 2 below to 6 above; compact camps up
     * to tier 1 span 3; others span 22, from 9 below to 20 above. With home at y 64 a rural tier-2
     * area covers y 55 to 84.
     */
    public Group at(ServerLevel l, BlockPos p) { for (Group g : near(l.m_46472_().m_135782_().toString(), p.m_123341_(), p.m_123343_(), 24)) if (!g.status.equals("REMOVED") && g.world.equals(l.m_46472_().m_135782_().toString()) && (g.tier > 0 || g.status.equals("BUILDING"))) { BlockPos c = BlockPos.m_122022_(g.home); int extent = g.urban ? 7 : g.compactCamp && g.tier <= 1 ? 3 : 22; if (Math.abs(c.m_123341_() - p.m_123341_()) <= extent && Math.abs(c.m_123343_() - p.m_123343_()) <= extent && p.m_123342_() >= c.m_123342_() - (g.urban ? 2 : 9) && p.m_123342_() <= c.m_123342_() + (g.urban ? 6 : 20)) return g; } return null; }
    /**
     * Protection ends in CONFLICT and on claimed land. Urban groups protect only their placed
     * storage cell, and a group needs living residents unless it is building or cleaning up.
     */
    public boolean protects(ServerLevel l, BlockPos p) { Group g = at(l, p); return g != null && !g.status.equals("CONFLICT") && (!g.urban || g.storage.placed && p.m_121878_() == g.storage.pos) && !BaseProtectionBridge.claimed(l, p) && (g.status.equals("BUILDING") || g.status.equals("CLEANUP") || g.people.stream().anyMatch(n -> !n.dead)); }
    /**
     * For rural camps the door cell 3 blocks south of home always counts, and the cell above it
     * only while a door block stands there.
     */
    public boolean entrance(ServerLevel l, Group g, BlockPos p) { if (g.urban) return g.storage.placed && p.m_121878_() == g.storage.pos; BlockPos door = BlockPos.m_122022_(g.home).m_7918_(0, 0, 3); return p.equals(door) || p.equals(door.m_7494_()) && l.m_8055_(p).m_60734_() instanceof DoorBlock; }
    /**
     * Square test: true when a non-removed group's home is less than 72 blocks away on both axes.
     */
    public boolean buildingNear(String world, int x, int z) { return near(world, x, z, 72).stream().anyMatch(g -> !g.status.equals("REMOVED") && g.world.equals(world) && Math.abs(BlockPos.m_122022_(g.home).m_123341_() - x) < 72 && Math.abs(BlockPos.m_122022_(g.home).m_123343_() - z) < 72); }
    /**
     * Sets a 60-second threat window, takes 25 standing and saves at once so the hostility
     * outlasts a crash.
     */
    public void attacked(ArmedNPC n, ServerPlayer p) { Group g = group(n.mission); if (g == null) return; g.attacker = p.m_20148_(); g.threatenedUntil = now() + 60_000; reputation(p.m_20148_(), g.faction, -25); try { save(); } catch (Exception e) { ArmedMod.LOG.error("Cannot persist faction hostility", e); } }
    /**
     * A tier-0 group that loses its last resident is REMOVED, or cleaned up when it holds journal
     * layers such as harvest edits.
     */
    public void died(ArmedNPC n) { Group g = group(n.mission); if (g == null) return; for (Person p : g.people) if (p.id.equals(n.m_20148_())) p.dead = true; if (g.tier == 0 && g.people.stream().allMatch(p -> p.dead)) g.status = g.layers.isEmpty() ? "REMOVED" : "CLEANUP"; try { save(); if (g.status.equals("CLEANUP")) loadCleanup(g); } catch (Exception e) { ArmedMod.LOG.error("Cannot persist faction casualty", e); } }
    /**
     * Scans a 24-block box. Zombies and one mob type are enemies, rival open-world NPCs from other
     * groups are enemies, and so are hostile players outside protected regions; any error in the
     * region check clears the player. Squared distance, scaled by 0.65 for the current target,
     * must beat 576 and the best so far. A current target 10 blocks away scores 65 and beats
     * another at 9 (81).
     */
    public LivingEntity target(ArmedNPC n) { Group g = group(n.mission); if (g == null) return null; ServerLevel l = (ServerLevel) n.m_9236_(); Person self = g.people.stream().filter(p -> p.id.equals(n.m_20148_())).findFirst().orElse(null); LivingEntity closest = null; double distance = 576.0D; ServerPlayer hired = self != null && self.hiredBy != null && self.hiredUntil > now() ? missions.server.m_6846_().m_11259_(self.hiredBy) : null; LivingEntity hiredThreat = hired == null ? null : hired.m_21188_(); for (LivingEntity e : l.m_6443_(LivingEntity.class, n.m_20191_().m_82400_(24), e -> e != n && e.m_6084_() && (e instanceof Zombie || e.m_6336_() == MobType.f_21641_ || e instanceof ArmedNPC || e instanceof ServerPlayer || e == hiredThreat))) { boolean enemy = e instanceof Zombie || e.m_6336_() == MobType.f_21641_; if (e instanceof ArmedNPC other) enemy = other.openWorld && !Objects.equals(other.mission, n.mission) && rival(g.faction, other.faction); if (e instanceof ServerPlayer p) { enemy = hostile(g, p); if (enemy) try { if (missions.plugins.regionProtectedArea(p, l, p.m_20183_(), p.m_20183_().m_7494_(), missions.settings.requireWG) || missions.plugins.regionProtectedArea(p, l, n.m_20183_(), n.m_20183_().m_7494_(), missions.settings.requireWG)) enemy = false; } catch (Exception ignored) { enemy = false; } } if (hiredThreat == e && !(e instanceof ServerPlayer)) enemy = true; double d = n.m_20280_(e) * (e == n.m_5448_() ? .65D : 1.0D); if (enemy && d < distance && n.m_21574_().m_148306_(e)) { closest = e; distance = d; } } return closest; }
    public void interrupted(ArmedNPC n) { roaming.interrupt(n); }
    /**
     * Chooses one behaviour per call in fixed priority: stop when paused, follow a hirer, migrate,
     * finish a tree, escape, night shelter, cargo delivery, urban routine, return within range,
     * then the routine task.
     */
    public void idle(ArmedNPC n) {
        n.workPose(null, false);
        // A hired guard walks to its hirer when farther than 4 blocks (16 squared) in the same
        // level.
        Group g = group(n.mission); if (g == null) return; if (g.evolution.paused) { n.m_21573_().m_26573_(); n.lifeAction(0); return; } ServerLevel l = (ServerLevel) n.m_9236_(); Person self = g.people.stream().filter(p -> p.id.equals(n.m_20148_())).findFirst().orElse(null); if (self != null && self.hiredBy != null && self.hiredUntil > now()) { ServerPlayer owner = missions.server.m_6846_().m_11259_(self.hiredBy); if (owner != null && owner.m_9236_() == l) { if (n.m_20280_(owner) > 16.0D) walk(n, owner.m_20183_(), 1); else n.m_21573_().m_26573_(); n.lifeAction(6); ambient(n, "watch"); return; } } BlockPos home = BlockPos.m_122022_(g.home);
        if (g.tier == 0 && g.evolution.phase.equals("MIGRATE")) { n.lifeAction(0); roaming.travel(n, g, BlockPos.m_122022_(g.travelTarget), 1.15D); return; }
        if (!g.urban && roaming.finishTree(n, g)) return;
        if (!g.urban && roaming.escape(n, g)) return;
        // At shelter time rural residents of built camps go to home, for compact tier-1 camps, or
        // to the rest spot 8 west and 5 north of it.
        if (!g.urban && g.tier > 0 && CampTime.shelter(l.m_46468_())) { BlockPos rest = g.compactCamp && g.tier == 1 ? home : home.m_7918_(-8, 0, -5); if (n.m_20238_(Vec3.m_82539_(rest)) > 2.0D) walk(n, rest, 1.2D); else n.m_21573_().m_26573_(); n.lifeAction(9); g.evolution.routine = "night shelter"; return; }
        if (g.urban && CampTime.shelter(l.m_46468_())) { urbanIdle(n, g); return; }
        // Only the first living resident delivers cargo, once the delivery timer allows it. An
        // attempt lasting over 15 seconds is abandoned with a 30-second back-off.
        if (g.tier > 0 && g.storage.placed && g.people.stream().filter(p -> !p.dead).findFirst().map(p -> p.id.equals(n.m_20148_())).orElse(false) && g.cargo.values().stream().anyMatch(v -> v > 0) && g.social.getOrDefault("delivery", 0L) <= now()) { long began = g.social.computeIfAbsent("deliveryStart", key -> now());
            // Urban residents approach the chest from the first standable, unclaimed horizontal
            // neighbour. Within 3 blocks (9 squared) cargo is flushed with a reference player and
            // the next delivery waits 10 seconds; a failure records the message and waits 30.
            if (now() - began > 15_000) { g.social.remove("deliveryStart"); g.social.put("delivery", now() + 30_000); n.m_21573_().m_26573_(); } else { BlockPos chest = BlockPos.m_122022_(g.storage.pos); if (l.m_46805_(chest)) { if (n.m_20238_(Vec3.m_82512_(chest)) > 9.0D) { if (g.urban) { BlockPos access = null; for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL) { BlockPos q = chest.m_121945_(d); if (UrbanSites.standable(l, q) && !BaseProtectionBridge.claimed(l, q)) { access = q; break; } } if (access != null) roaming.travel(n, g, access, 1.05); else g.storage.diagnostic = "No accessible cache side; cargo retained"; } else walk(n, chest.m_122029_(), 1.1); n.lifeAction(5); return; } try { ServerPlayer ref = evolution.reference(g); if (ref != null) { n.m_21573_().m_26573_(); n.workPose(chest, false); n.lifeAction(5); cargoStorage.flush(g, ref); g.social.remove("deliveryStart"); g.social.put("delivery", now() + 10_000); dirty = true; return; } } catch (Exception ex) { g.storage.diagnostic = ex.getMessage(); g.social.remove("deliveryStart"); g.social.put("delivery", now() + 30_000); dirty = true; } } } }
        if (g.urban) { urbanIdle(n, g); return; }
        // Residents strayed beyond 22 blocks (484 squared) of a camp with workstations, or 42
        // blocks (1764) without, walk home.
        if ((n.m_20185_() - home.m_123341_()) * (n.m_20185_() - home.m_123341_()) + (n.m_20189_() - home.m_123343_()) * (n.m_20189_() - home.m_123343_()) > (g.workstations ? 484 : 1_764)) { walk(n, home, .95D); n.lifeAction(0); return; }
        // The base routine comes from LifeRules; later rules override it in turn. In GATHER, two
        // of three variants pick timber or mine by which stock is short, below 8 timber or 4
        // stone. Tier-0 groups in a city salvage instead of cutting, mining or digging.
        String automatic = LifeRules.routine(l.m_46467_(), Math.floorMod(n.variant(), 3), g.status.equals("SETTLED")); if (UrbanSites.scorched(l) && g.tier == 0 && automatic.equals("timber") && g.timber >= 2) automatic = "mine"; if (!g.workstations && g.evolution.phase.equals("GATHER") && Math.floorMod(n.variant(), 3) != 2) automatic = g.timber < 8 && g.stone < 4 ? Math.floorMod(n.variant(), 3) == 0 ? "timber" : "mine" : g.timber < 8 ? "timber" : g.stone < 4 ? "mine" : automatic; if (g.tier == 0 && options.urbanSettlements && UrbanSites.city(l, n.m_20183_()) && Set.of("timber", "mine", "dig").contains(automatic)) automatic = "salvage";
        // Patrol stations cycle through 8 points on a 13-block ring, one step every 400 ticks
        // offset by variant. At tick 800 with variant 1 the index is 3, giving about (-9, 9).
        // Gathering adds 2 food, up to 128, once a minute per resident.
        String task = roaming.selected(n, automatic); g.evolution.routine = task; if (task.equals("patrol") || task.equals("watch")) { roaming.wander(n, g); ambient(n, task); return; } if (g.workstations && !task.equals("salvage") || !roaming.run(n, g, task)) { BlockPos station; if (task.equals("dig")) { dig(n, g); return; } if (task.equals("timber") && g.timber < 128) { timber(n, g); return; } if (task.equals("mine") && g.stone < 128) { quarry(n, g); return; } if (task.equals("build")) { workshop(n, g); return; } station = switch (task) { case "rest" -> home.m_7918_(n.variant() % 2 == 0 ? -8 : 7, 0, -5); case "gather" -> home.m_7918_(7, 0, 5); case "social" -> home.m_7918_(-2, 0, 2); default -> home.m_7918_((int) (Math.cos(((l.m_46467_() / 400L + n.variant()) % 8L) * Math.PI / 4.0D) * 13.0D), 0, (int) (Math.sin(((l.m_46467_() / 400L + n.variant()) % 8L) * Math.PI / 4.0D) * 13.0D)); }; if (n.m_20183_().m_123331_(station) > 6.0D) { walk(n, station, 1.0D); n.lifeAction(0); return; } n.m_21573_().m_26573_(); n.lifeAction(task.equals("rest") ? 9 : task.equals("gather") ? 5 : 6); ambient(n, task); if (task.equals("gather") && g.food < 128 && g.social.getOrDefault("food:" + n.m_20148_(), 0L) <= now()) { g.food = Math.min(128, g.food + 2); collect(g, "minecraft:bread", 2); g.social.put("food:" + n.m_20148_(), now() + 60_000); dirty = true; } }
    }

    /**
     * Idles in place if the building check fails or the resident stands on claimed land.
     */
    private void urbanIdle(ArmedNPC n, Group g) { ServerLevel l = (ServerLevel) n.m_9236_(); BlockPos home = BlockPos.m_122022_(g.home);
        if (!UrbanSites.building(l, home) || BaseProtectionBridge.claimed(l, n.m_20183_())) { n.m_21573_().m_26573_(); n.lifeAction(0); return; }
        if (CampTime.shelter(l.m_46468_())) { g.evolution.routine = "urban night shelter"; n.lifeAction(9); if (n.m_20238_(Vec3.m_82539_(home)) > 3) { if (!roaming.travel(n, g, home, 1.05)) roaming.wander(n, g); } else n.m_21573_().m_26573_(); return; }
        // Any gathering, mining, digging or building routine is turned into salvage; rest and
        // social keep residents within 4 blocks of home, and everything else wanders.
        String routine = LifeRules.routine(l.m_46467_(), Math.floorMod(n.variant(), 3), true); String task = roaming.selected(n, Set.of("timber", "mine", "build", "gather", "dig").contains(routine) ? "salvage" : routine); if (Set.of("timber", "mine", "dig", "build", "gather").contains(task)) task = "salvage"; g.evolution.routine = "urban " + task; if (task.equals("salvage")) { if (roaming.run(n, g, task)) return; } else if (task.equals("rest") || task.equals("social")) { if (n.m_20238_(Vec3.m_82539_(home)) > 4) { if (!roaming.travel(n, g, home, 1.0)) roaming.wander(n, g); } else { n.m_21573_().m_26573_(); n.lifeAction(task.equals("rest") ? 9 : 6); ambient(n, task); } return; } roaming.wander(n, g); ambient(n, "patrol"); }
    /**
     * Snaps the target to a standing spot near it when one is found, otherwise travels to the raw
     * target.
     */
    private void walk(ArmedNPC n, BlockPos target, double speed) { Group g = group(n.mission); if (g == null) return; BlockPos surface = RoamingWork.standNear((ServerLevel) n.m_9236_(), target); roaming.travel(n, g, surface == null ? target : surface, speed); }

    /**
     * Skipped while the resident has a target. A rank-up below 3 needs veteranMinutes since the
     * last one and costs 4 timber, 4 stone and 2 food. Medicine refills need the resident within 8
     * blocks (64 squared) of home, the cooldown passed and 4 food, and food is spent only if
     * refillMedicine succeeds.
     */
    void upkeep(ArmedNPC n) { Group g = group(n.mission); if (g == null || n.m_5448_() != null) return; Person p = g.people.stream().filter(x -> x.id.equals(n.m_20148_())).findFirst().orElse(null); if (p == null) return; long t = now(); if (p.lastPromotion <= 0) { p.lastPromotion = t; dirty = true; } if (p.veteranRank < 3 && t - p.lastPromotion >= options.veteranMinutes * 60_000L && g.timber >= 4 && g.stone >= 4 && g.food >= 2) { g.timber -= 4; g.stone -= 4; g.food -= 2; p.veteranRank++; p.lastPromotion = t; n.veterancy(p.veteranRank); checkpoint(n); dirty = true; } if (n.m_20183_().m_123331_(BlockPos.m_122022_(g.home)) <= 64 && t - p.lastMedical >= options.medicalResupplyMinutes * 60_000L && g.food >= 4 && n.refillMedicine()) { g.food -= 4; p.lastMedical = t; checkpoint(n); dirty = true; } }
    boolean debugTravel(ArmedNPC n, BlockPos p) { return roaming.travel(n, group(n.mission), p, 1.2D); }
    /**
     * For patrol, social and watch, even cursor values rotate lore, outbreak, haven and future
     * (cursor 0, 2, 4, 6), and odd values use the topic itself.
     */
    public void ambient(ArmedNPC n, String topic) { if (lastSpeech.getOrDefault(n.m_20148_(), 0L) > now() || groupSpeech.getOrDefault(n.mission, 0L) > now()) return; long cursor = speechCursor.getOrDefault(n.m_20148_(), 0L); speechCursor.put(n.m_20148_(), cursor + 1); String chosen = topic.equals("patrol") || topic.equals("social") || topic.equals("watch") ? cursor % 2 == 0 ? List.of("lore", "outbreak", "haven", "future").get((int) ((cursor / 2) % 4)) : topic : topic; String key = n.m_20148_() + ":" + chosen; long line = ambientLines.getOrDefault(key, 0L); ambientLines.put(key, line + 1); speak(n, dialogue.line(n.faction, chosen, line, n.m_20148_().hashCode())); }
    /**
     * Works the cell 1 below and 6 south of home, only from within 3 blocks. The change goes
     * through changeOwned, so only journal-owned cells are touched. Construction rises by 1,
     * capped at 32, and the next try waits 3 seconds.
     */
    private void dig(ArmedNPC n, Group g) { BlockPos at = BlockPos.m_122022_(g.home).m_7918_(0, -1, 6); if (n.m_20183_().m_123331_(at) > 9) { walk(n, at.m_7494_().m_7918_(1, 0, 0), .8); n.lifeAction(10); return; } n.m_21573_().m_26573_(); n.lifeAction(10); n.workPose(at, true); String key = "dig:" + n.m_20148_(); if (g.social.getOrDefault(key, 0L) > now()) return; try { var current = level(g).m_8055_(at); if (current.m_60713_(Blocks.f_50546_) && changeOwned(g, at, Blocks.f_152481_.m_49966_())) { g.construction = Math.min(32, g.construction + 1); dirty = true; } g.social.put(key, now() + 3_000); } catch (Exception e) { ArmedMod.LOG.warn("Camp shovel work paused: {}", e.toString()); } }
    /**
     * Mines the first matching cell of three at 12 east of home for 3 stone and cargo, then waits
     * 4 seconds; if none matched, empty cells are refilled and the wait is 15 seconds.
     */
    private void quarry(ArmedNPC n, Group g) { BlockPos base = BlockPos.m_122022_(g.home).m_7918_(12, 0, 0); if (n.m_20183_().m_123331_(base) > 9) { walk(n, base.m_7918_(-1, 0, 0), .8); n.lifeAction(0); return; } n.m_21573_().m_26573_(); n.m_21563_().m_24946_(base.m_123341_(), base.m_123342_(), base.m_123343_()); n.lifeAction(7); n.workPose(base, true); ambient(n, "mine"); String key = "stone:" + n.m_20148_(); if (g.social.getOrDefault(key, 0L) > now()) return; try { ServerLevel l = level(g); for (int i = 0; i < 3; i++) { BlockPos at = base.m_7918_(0,0,i); if (l.m_8055_(at).m_60713_(Blocks.f_50652_) && changeOwned(g, at, Blocks.f_50016_.m_49966_())) { g.stone = Math.min(256, g.stone + 3); collect(g, "minecraft:cobblestone", 3); g.social.put(key, now() + 4_000); dirty = true; return; } } for (int i = 0; i < 3; i++) { BlockPos at = base.m_7918_(0,0,i); if (l.m_8055_(at).m_60795_()) changeOwned(g, at, Blocks.f_50652_.m_49966_()); } g.social.put(key, now() + 15_000); dirty = true; } catch (Exception e) { ArmedMod.LOG.warn("Faction quarry paused: {}", e.toString()); } }
    /**
     * Each swap of one of the three stacked cells costs 2 timber and 1 stone for 1 construction;
     * it stops once construction reaches 32.
     */
    private void workshop(ArmedNPC n, Group g) { BlockPos base = BlockPos.m_122022_(g.home).m_7918_(-5, 0, 8); if (n.m_20183_().m_123331_(base) > 9) { walk(n, base.m_7918_(1, 0, 0), .8); n.lifeAction(0); return; } n.m_21573_().m_26573_(); n.lifeAction(8); n.workPose(base, true); n.m_21563_().m_24946_(base.m_123341_(), base.m_123342_() + 1, base.m_123343_()); ambient(n, "build"); String key = "build:" + n.m_20148_(); if (g.social.getOrDefault(key, 0L) > now() || g.timber < 2 || g.stone < 1 || g.construction >= 32) return; try { for (int y = 0; y < 3; y++) { BlockPos at = base.m_6630_(y); var state = level(g).m_8055_(at); if ((state.m_60713_(Blocks.f_50132_) || state.m_60713_(Blocks.f_50005_)) && changeOwned(g, at, state.m_60713_(Blocks.f_50132_) ? Blocks.f_50005_.m_49966_() : Blocks.f_50132_.m_49966_())) { g.timber -= 2; g.stone -= 1; g.construction++; g.social.put(key, now() + 10_000); dirty = true; return; } } } catch (Exception e) { ArmedMod.LOG.warn("Faction workshop paused: {}", e.toString()); } }
    /**
     * Cuts the lowest matching block of a 4-high column 12 west and 8 south of home for 4 timber,
     * then waits 3 seconds; an empty column is regrown and waits 15. Returns false only when that
     * column is not ready.
     */
    private boolean timber(ArmedNPC n, Group g) { BlockPos base = BlockPos.m_122022_(g.home).m_7918_(-12, 0, 8); ServerLevel l = (ServerLevel) n.m_9236_(); if (!l.m_46805_(base)) return false; n.m_21563_().m_24946_(base.m_123341_(), base.m_123342_() + 1, base.m_123343_()); if (n.m_20183_().m_123331_(base) > 9) { walk(n, base.m_7918_(1, 0, 0), .8); n.lifeAction(0); return true; } n.m_21573_().m_26573_(); n.lifeAction(4); n.workPose(base, true); ambient(n, "timber"); String key = "timber:" + n.m_20148_(); if (g.social.getOrDefault(key, 0L) > now()) return true; try { for (int y = 0; y < 4; y++) { BlockPos at = base.m_6630_(y); if (l.m_8055_(at).m_60713_(Blocks.f_49999_) && changeOwned(g, at, Blocks.f_50016_.m_49966_())) { g.timber = Math.min(256, g.timber + 4); collect(g, "minecraft:oak_log", 4); g.social.put(key, now() + 3_000); dirty = true; return true; } } for (int y = 0; y < 4; y++) if (l.m_8055_(base.m_6630_(y)).m_60795_()) changeOwned(g, base.m_6630_(y), Blocks.f_49999_.m_49966_()); g.social.put(key, now() + 15_000); dirty = true; } catch (Exception e) { ArmedMod.LOG.warn("Faction timber task retained journal: {}", e.toString()); } return true; }
    /**
     * Searches layers newest first, and the first layer holding the cell decides. The world must
     * still show that layer's after state and hold no block entity. The journal is persisted with
     * the new state before the block is set.
     */
    private boolean changeOwned(Group g, BlockPos pos, BlockState target) throws Exception { ServerLevel l = level(g); if (l == null || !l.m_46805_(pos) || BaseProtectionBridge.claimed(l, pos)) return false; for (int i = g.layers.size() - 1; i >= 0; i--) { WorldJournal j = journal(g.layers.get(i)); for (WorldJournal.Cell cell : j.cells) if (cell.pos == pos.m_121878_()) { if (!WorldJournal.state(l.m_8055_(pos)).equals(cell.after) || l.m_7702_(pos) != null) return false; cell.after = WorldJournal.state(target); j.persist(disk); l.m_7731_(pos, target, 50); return true; } } return false; }

    /**
     * A line blocks the whole group for 12 seconds and the speaker for 20 to 40 seconds.
     */
    public void speak(ArmedNPC n, String line) { if (lastSpeech.getOrDefault(n.m_20148_(), 0L) > now() || groupSpeech.getOrDefault(n.mission, 0L) > now()) return; groupSpeech.put(n.mission, now() + 12_000); lastSpeech.put(n.m_20148_(), now() + 20_000 + n.m_217043_().m_188503_(20_000)); n.m_6593_(Component.m_237113_(line)); n.m_20340_(true); n.speechTicks = 80; }
    /**
     * Only within 8 blocks (64 squared); the greeting line index follows the group's active
     * minutes.
     */
    public void open(ServerPlayer p, ArmedNPC npc) { Group g = group(npc.mission); if (g != null && p.m_20280_(npc) < 64) show(p, g, dialogue.line(g.faction, "greeting", g.activeSeconds / 60, p.m_20148_().hashCode()), npc.m_20148_()); }
    public void openCamp(ServerPlayer p, Group g) { if (BlockPos.m_122022_(g.home).m_123331_(p.m_20183_()) < 1024) show(p, g, g.urban ? "Urban faction shelter. Defeat the defenders and claim the raid to remove NPC-owned changes; the original building remains." : "Settlement entrance. Defeat the defenders to unlock building, then claim the raid and restore the camp.", null); }
    /**
     * Records the group for later actions, then sends the full menu state as JSON. This covers
     * standings and ledgers for six fixed factions, task definitions, the player's task, stocks
     * and cooldowns.
     */
    private void show(ServerPlayer p, Group g, String text, UUID npc) {
        menus.put(p.m_20148_(), g.id);
        var view = new java.util.LinkedHashMap<String, Object>();
        // The raid becomes available only for a built camp with no living residents that has not
        // been raided yet.
        view.put("factionLife", true); view.put("faction", g.faction); view.put("ledger", data.reputationHistory.getOrDefault(p.m_20148_(), Map.of()).getOrDefault(g.faction, Map.of())); view.put("coordinates", BlockPos.m_122022_(g.home).m_123344_()); view.put("raidReady", g.tier > 0 && g.people.stream().noneMatch(n -> !n.dead) && !g.raidClaimed);
        var factions = new java.util.ArrayList<Map<String, Object>>();
        for (String id : java.util.List.of("bandits", "organized_crime", "cartel", "military", "elite_military", "mercenaries")) {
            Map<String, Object> row = new java.util.LinkedHashMap<>();
            row.put("id", id); row.put("name", Settings.factionName(id)); row.put("standing", standing(p.m_20148_(), id)); row.put("ledger", data.reputationHistory.getOrDefault(p.m_20148_(), Map.of()).getOrDefault(id, Map.of())); row.put("settlements", data.groups.values().stream().filter(a -> a.faction.equals(id) && a.tier > 0 && !a.status.equals("REMOVED")).count()); factions.add(row);
        }
        view.put("factions", factions);
        view.put("factionMissions", TASKS.stream().map(d -> Map.of("id", d.id(), "name", d.name(), "description", d.description(), "required", d.required(), "trust", d.trust(), "reward", d.reward())).toList());
        view.put("factionTask", data.factionTasks.get(p.m_20148_()));
        view.put("group", g.id.toString()); view.put("name", Settings.factionName(g.faction)); view.put("standing", standing(p.m_20148_(), g.faction)); view.put("hostile", hostile(g, p)); view.put("status", g.status); view.put("tier", g.tier); view.put("text", text); view.put("tradeCost", options.tradeEmeralds); view.put("hireCost", options.guardEmeralds); view.put("guardMinutes", options.guardMinutes); view.put("timber", g.timber); view.put("food", g.food); view.put("stone", g.stone); view.put("construction", g.construction); view.put("standingLabel", LifeRules.standing(standing(p.m_20148_(), g.faction))); view.put("giftWait", waitSeconds(p, g, "gift")); view.put("talkWait", waitSeconds(p, g, "talk")); view.put("alive", g.people.stream().filter(n -> !n.dead).count());
        Network.send(p, ArmedMod.JSON.toJson(view), true);
    }
    /**
     * Counts all matching stacks first, so nothing is removed unless the full amount is there;
     * then removes from stacks in slot order.
     */
    private boolean take(ServerPlayer p, int amount) { int total = 0; for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(Items.f_42616_)) total += s.m_41613_(); if (total < amount) return false; for (ItemStack s : p.m_150109_().f_35974_) { if (!s.m_150930_(Items.f_42616_)) continue; int used = Math.min(amount, s.m_41613_()); s.m_41774_(used); amount -= used; if (amount == 0) break; } return true; }
    /**
     * Items that don't fit in the inventory are dropped at the player instead.
     */
    private void reward(ServerPlayer p, ItemStack s) { if (!p.m_150109_().m_36054_(s)) p.m_36176_(s, false); }

    public void action(ServerPlayer p, String action, String value) {
        // Clicks within 500 ms of the last accepted one are ignored.
        long n = now(); if (clickTimes.getOrDefault(p.m_20148_(), 0L) > n) return; clickTimes.put(p.m_20148_(), n + 500);
        // The player must be in the group's world and within 48 blocks (2304 squared) of home.
        Group g = group(menus.get(p.m_20148_())); if (g == null || !g.world.equals(p.m_9236_().m_46472_().m_135782_().toString()) || BlockPos.m_122022_(g.home).m_123331_(p.m_20183_()) > 2_304) return;
        try { if (Set.of("REMOVED", "CLEANUP", "CONFLICT", "RAIDED", "BUILDING", "SURVEYING").contains(g.status)) throw new IllegalStateException("This group is currently unavailable.");
            // Raids are the only action allowed once every resident is dead.
            if (!action.equals("life_raid") && g.people.stream().noneMatch(x -> !x.dead)) throw new IllegalStateException("There are no residents left to speak with.");
            String text = ""; boolean hostile = hostile(g, p);
            switch (action) {
                // A new task needs the player not hostile, enough standing for the task, no other
                // active task, and no running cooldown for this faction and task.
                case "life_task_start" -> { TaskDef d = taskDef(value); if (d == null) throw new IllegalArgumentException("Unknown faction mission."); if (hostile || standing(p.m_20148_(), g.faction) < d.trust()) throw new IllegalStateException("Relationship too low for this mission."); if (data.factionTasks.containsKey(p.m_20148_())) throw new IllegalStateException("Finish or cancel your current faction task first."); String key = p.m_20148_() + ":" + g.faction + ":" + d.id(); if (data.taskCooldowns.getOrDefault(key, 0L) > now()) throw new IllegalStateException("This mission is on cooldown."); data.factionTasks.put(p.m_20148_(), new FactionTask(g, d.id(), now())); text = "Started " + d.name() + ". " + d.description(); }
                case "life_task_cancel" -> { FactionTask t = data.factionTasks.get(p.m_20148_()); if (t == null || !t.group.equals(g.id)) throw new IllegalStateException("No active task with these residents."); data.factionTasks.remove(p.m_20148_()); text = "Faction mission cancelled."; }
                // Only the group that gave the task can take the report.
                case "life_task_report" -> { FactionTask t = data.factionTasks.get(p.m_20148_()); if (t == null || !t.group.equals(g.id)) throw new IllegalStateException("No task to report to this group.");
                    // tick() marks the scout task once the player has stood 96 or more blocks
                    // from home (9216 is 96 squared); the same test is made here at report time.
                    if (t.type.equals("scout") && p.m_20183_().m_123331_(BlockPos.m_122022_(g.home)) >= 9216) t.progress = 1;
                    if (t.progress < taskDef(t.type).required()) throw new IllegalStateException("Complete the objectives before reporting back.");
                    completeTask(p, g, t);
                    text = "Faction mission completed! Relationship improved."; }
                case "life_talk" -> { if (hostile) throw new IllegalStateException("They refuse to speak while hostile."); String topic = Set.of("lore", "outbreak", "haven", "future", "tips", "trust").contains(value) ? value : "trust"; String key = p.m_20148_() + ":" + g.faction + ":" + topic; long cursor = data.dialogue.getOrDefault(key, 0L); text = dialogue.line(g.faction, topic, cursor, p.m_20148_().hashCode()); data.dialogue.put(key, cursor + 1); if (earn(p, g, "talk", 2, options.talkCooldownSeconds)) text += " [Trust improved]"; }
                case "life_gift" -> { if (waitSeconds(p, g, "gift") > 0) throw new IllegalStateException("They need time before another gift earns trust: " + waitSeconds(p, g, "gift") + "s."); if (!take(p, 2)) throw new IllegalStateException("You need 2 emeralds."); earn(p, g, "gift", 5, options.giftCooldownSeconds); text = "Supplies accepted. Trust improves through consistent help, not repeated gifts."; }
                // Costs tradeEmeralds and 8 group food, which must be available; "medical" gives 1
                // of one item and any other value gives 8 of another.
                case "life_trade" -> { if (hostile) throw new IllegalStateException("Hostile factions will not trade."); if (g.food < 8) throw new IllegalStateException("Supplies exhausted; gatherers must restock."); if (p.m_150109_().m_36062_() < 0) throw new IllegalStateException("Free one inventory slot."); if (!take(p, options.tradeEmeralds)) throw new IllegalStateException("Not enough emeralds."); g.food -= 8; reward(p, new ItemStack(value.equals("medical") ? Items.f_42436_ : Items.f_42580_, value.equals("medical") ? 1 : 8)); earn(p, g, "trade", 2, options.tradeTrustCooldownSeconds); text = "Trade completed. Fair trading builds trust over time."; }
                // Takes the first living resident not currently hired; the hire lasts guardMinutes
                // from now.
                case "life_hire" -> { if (hostile || standing(p.m_20148_(), g.faction) < 10) throw new IllegalStateException("Hiring requires friendly relations (10)."); Person guard = g.people.stream().filter(x -> !x.dead && x.hiredUntil < n).findFirst().orElseThrow(() -> new IllegalStateException("No guard available.")); if (!take(p, options.guardEmeralds)) throw new IllegalStateException("Not enough emeralds."); guard.hiredBy = p.m_20148_(); guard.hiredUntil = n + options.guardMinutes * 60_000L; text = "Guard hired. They follow and defend you against hostile creatures while nearby."; }
                // Requires standing 20, a ROAMING group, and no active mission within 96 blocks;
                // the survey then runs through the work queue.
                case "life_invite" -> { if (hostile || standing(p.m_20148_(), g.faction) < 20) throw new IllegalStateException("Settlement invitation requires relations 20."); if (!g.status.equals("ROAMING")) throw new IllegalStateException("This group already has a settlement."); if (!missions.state.free(g.world, BlockPos.m_122022_(g.home).m_123341_(), BlockPos.m_122022_(g.home).m_123343_(), 96)) throw new IllegalStateException("Active contract nearby."); g.invitedBy = p.m_20148_(); invite(g, p); text = "Invitation accepted. Checking nearby terrain safely. Growth requires nearby players and gathered timber."; }
                // The player must be within 8 blocks of the entrance. RAIDED is saved before
                // rewards are handed out, so a second claim hits raidClaimed. Rewards are seeded
                // from the group id; standing drops 40, conflicts are cleared, and cleanup
                // restores every layer.
                case "life_raid" -> { BlockPos assault = g.urban ? BlockPos.m_122022_(g.home) : BlockPos.m_122022_(g.home).m_7918_(0, 0, 3); if (assault.m_123331_(p.m_20183_()) > 64) throw new IllegalStateException("Approach the settlement entrance first."); if (g.tier == 0 || g.people.stream().anyMatch(x -> !x.dead)) throw new IllegalStateException("Defeat all settlement defenders, then raid at the entrance."); if (g.raidClaimed) throw new IllegalStateException("Already raided."); if (p.m_150109_().m_36062_() < 0) throw new IllegalStateException("Free inventory space first."); g.raidClaimed = true; g.status = "RAIDED"; save(); for (ItemStack item : missions.rewardCatalog.roll(missions.settings.mission("checkpoint"), 20, g.id.getLeastSignificantBits())) reward(p, item); reputation(p.m_20148_(), g.faction, -40); g.status = "CLEANUP"; for (String file : g.layers) { WorldJournal j = journal(file); j.abandonConflicts = true; j.conflicts.clear(); j.persist(disk); } save(); loadCleanup(g); text = "Settlement raided. Settlement is being removed and terrain restored."; }
                default -> throw new IllegalArgumentException("Unknown faction action");
            }
            // Every successful action saves and resends the menu; errors are shown in the menu
            // instead.
            save(); missions.server.m_6846_().m_6765_(p); show(p, g, text, null);
        } catch (Exception e) { show(p, g, e.getMessage() == null ? "Action failed" : e.getMessage(), null); }
    }

    /**
     * Draws one eligible, registered entry in proportion to weight. At standing 0 the pool is the
     * three entries with weights 20, 14 and 12, total 46: rolls 0-19 pick the first, 20-33 the
     * second, 34-45 the third.
     */
    private ItemStack factionReward(ServerPlayer player, Group group, TaskDef task) {
        int trust = standing(player.m_20148_(), group.faction);
        java.util.ArrayList<RewardEntry> pool = new java.util.ArrayList<>();
        int total = 0;
        for (RewardEntry e : FACTION_REWARDS) {
            if (trust < e.minTrust()) continue;
            ResourceLocation key = ResourceLocation.m_135820_(e.item());
            if (key != null && ForgeRegistries.ITEMS.containsKey(key)) {
                Item item = ForgeRegistries.ITEMS.getValue(key);
                if (item != null && item != Items.f_41852_) { pool.add(e); total += e.weight(); }
            }
        }
        // With no eligible item registered, emeralds worth a third of the task reward are given,
        // at least 1; the medical task's 18 gives 6.
        if (total == 0) return new ItemStack(Items.f_42616_, Math.max(1, task.reward() / 3));
        int roll = player.m_217043_().m_188503_(total);
        for (RewardEntry e : pool) { roll -= e.weight(); if (roll < 0) { return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(e.item())), e.count()); } }
        return new ItemStack(Items.f_42616_, 1);
    }

    /**
     * Standing, a 15-minute cooldown for this task with this faction, and removal of the task are
     * saved before the item is handed over.
     */
    private void completeTask(ServerPlayer p, Group g, FactionTask t) throws Exception {
        TaskDef d = taskDef(t.type); if (d == null) return;
        reputation(p.m_20148_(), g.faction, d.reward(), "faction mission: " + d.name());
        data.taskCooldowns.put(p.m_20148_() + ":" + g.faction + ":" + d.id(), now() + 900_000L);
        data.factionTasks.remove(p.m_20148_());
        save();
        reward(p, factionReward(p, g, d));
    }

    /**
     * Counts zombies killed within 64 blocks of the task group's home in its world, up to 8.
     */
    public void taskKill(ServerPlayer player, Zombie zombie) {
        FactionTask t = data.factionTasks.get(player.m_20148_());
        if (t == null || !t.type.equals("zombies") || !t.faction.equals(group(t.group) == null ? "" : group(t.group).faction)) return;
        Group g = group(t.group);
        if (g == null || !g.world.equals(player.m_9236_().m_46472_().m_135782_().toString())) return;
        if (zombie.m_20238_(Vec3.m_82512_(BlockPos.m_122022_(g.home))) > 64.0 * 64.0) return;
        if (t.progress < 8) { t.progress++; markDirty(); tell(player, "Faction task: zombies " + t.progress + "/8. Return to a resident to report."); }
    }

    /**
     * True when any player's active task for this group needs item deliveries.
     */
    boolean hasDeliveries(UUID group) {
        if (data.factionTasks.isEmpty()) return false;
        for (FactionTask task : data.factionTasks.values()) if (group.equals(task.group)) {
            TaskDef def = taskDef(task.type);
            if (def != null && !def.item().isEmpty()) return true;
        }
        return false;
    }

    /**
     * Counts items a player throws near a living resident of the task group, within 5 blocks (25
     * squared). Only the number still needed is taken: with 16 required, 10 done and a 20-item
     * stack, 6 are taken and 14 stay on the ground. Coal, bread, logs and stone also add to cargo,
     * food, timber and stone.
     */
    public void taskDelivery(ItemEntity item) {
        if (item.m_9236_().m_5776_() || item.m_213877_() || item.m_32055_().m_41619_() || item.m_19749_() == null) return;
        UUID owner = item.m_19749_().m_20148_();
        FactionTask t = data.factionTasks.get(owner);
        if (t == null) return;
        TaskDef d = taskDef(t.type);
        if (d == null || d.item().isEmpty() || !ForgeRegistries.ITEMS.getKey(item.m_32055_().m_41720_()).toString().equals(d.item())) return;
        Group g = group(t.group);
        if (g == null || !g.world.equals(item.m_9236_().m_46472_().m_135782_().toString())) return;
        ServerLevel l = level(g); if (l == null || !l.m_46805_(item.m_20183_())) return;
        ArmedNPC nearby = null;
        for (Person resident : g.people) {
            if (resident.dead) continue;
            Entity entity = l.m_8791_(resident.id);
            if (entity instanceof ArmedNPC n && !n.m_213877_() && n.m_20280_(item) < 25.0) { nearby = n; break; }
        }
        if (nearby == null) return;
        int amount = Math.min(item.m_32055_().m_41613_(), d.required() - t.progress);
        if (amount <= 0) return;
        item.m_32055_().m_41774_(amount);
        if (item.m_32055_().m_41619_()) item.m_146870_();
        t.progress += amount;
        if (t.type.equals("coal")) g.cargo.merge("minecraft:coal", amount, Integer::sum);
        if (t.type.equals("food")) g.food += amount;
        if (t.type.equals("wood")) g.timber += amount;
        if (t.type.equals("stone")) g.stone += amount;
        markDirty();
        nearby.m_6674_(InteractionHand.MAIN_HAND);
        ServerPlayer player = l.m_7654_().m_6846_().m_11259_(owner);
        if (player != null) tell(player, "Resident collected " + amount + " items. " + t.progress + "/" + d.required() + ". Report when complete.");
    }

    private void tell(ServerPlayer p, String message) {
        p.m_213846_(Component.m_237113_(message));
    }

    /**
     * Drops a copy of the resident's weapon, with dummy ammo set to zero for gun items, then 1 to
     * 3 of one item, and a 30% chance of extra loot.
     */
    public void drops(ArmedNPC n) { Group g = group(n.mission); if (g == null) return; ItemStack weapon = n.lifeWeapon(); if (!weapon.m_41619_()) { weapon = weapon.m_41777_(); if (weapon.m_41720_() instanceof IGun gun) { gun.setDummyAmmoAmount(weapon, 0); gun.setMaxDummyAmmoAmount(weapon, 0); } n.m_19983_(weapon); } n.m_19983_(new ItemStack(Items.f_42406_, 1 + n.m_217043_().m_188503_(3))); if (n.m_217043_().m_188501_() < .3) for (ItemStack item : missions.rewardCatalog.roll(missions.settings.mission("roadblock"), 5, n.m_20148_().getLeastSignificantBits())) n.m_19983_(item); }
    /**
     * Admin-only behaviour override for an existing open-world resident within 32 blocks (1024
     * squared); urban groups always get salvage in place of gathering tasks.
     */
    public String behavior(ServerPlayer admin, ArmedNPC n, String task) { if (!n.openWorld || !exists(n) || n.m_9236_() != admin.m_9236_() || n.m_20280_(admin) > 1024) throw new IllegalArgumentException("Select an open-world NPC within 32 blocks"); if (task.equals("build") && !group(n.mission).workstations && !group(n.mission).urban) throw new IllegalArgumentException("Building requires a settled camp with a workshop; use timber/mine/dig for roaming NPCs"); Group g = group(n.mission); if (g.urban && Set.of("timber", "mine", "dig", "build", "gather").contains(task)) task = "salvage"; if (task.equals("salvage") && !g.urban && !UrbanSites.city((ServerLevel) n.m_9236_(), n.m_20183_())) throw new IllegalArgumentException("Salvage requires a recognized Lost Cities area"); roaming.force(admin, n, task); return roaming.status(n); }

    boolean harvest(Group g, BlockPos pos, net.minecraft.world.level.block.state.BlockState before, net.minecraft.world.level.block.state.BlockState after) throws Exception { return harvest(g, pos, before, after, false); }
    /**
     * The world must still match before, with no block entity, on unclaimed land. The harvest
     * journal is created once and inserted at layer 0, so cleanup restores it last. A cell already
     * in it is updated only if its after state equals before. New cells stop at 320, or 384 for
     * escape edits.
     */
    boolean harvest(Group g, BlockPos pos, net.minecraft.world.level.block.state.BlockState before, net.minecraft.world.level.block.state.BlockState after, boolean escape) throws Exception { ServerLevel l = level(g); if (l == null || !l.m_46805_(pos) || BaseProtectionBridge.claimed(l, pos) || !l.m_8055_(pos).equals(before) || l.m_7702_(pos) != null) return false; WorldJournal j; if (g.workJournal.isEmpty()) { j = new WorldJournal(); j.mission = UUID.randomUUID(); j.dimension = g.world; j.persist(disk); g.workJournal = "poi-" + j.mission + ".json"; g.layers.add(0, g.workJournal); journals.put(g.workJournal, j); save(); } else j = journal(g.workJournal); for (WorldJournal.Cell cell : j.cells) if (cell.pos == pos.m_121878_()) { if (!cell.after.equals(WorldJournal.state(before))) return false; cell.after = WorldJournal.state(after); j.persist(disk); l.m_7731_(pos, after, 50); return true; } if (j.cells.size() >= (escape ? 384 : 320)) return false; j.cells.add(new WorldJournal.Cell(pos, WorldJournal.state(before), WorldJournal.state(after), null)); j.persist(disk); l.m_7731_(pos, after, 50); return true; }

    /**
     * Rounds the remaining time up to whole seconds: 1500 ms left gives 2, and past deadlines give
     * 0.
     */
    private long waitSeconds(ServerPlayer p, Group g, String kind) { return Math.max(0, (data.social.getOrDefault(p.m_20148_() + ":" + g.faction + ":" + kind, 0L) - now() + 999) / 1_000); }

    /**
     * Returns false during the cooldown; otherwise applies the LifeRules gain for the current
     * standing and starts the cooldown.
     */
    private boolean earn(ServerPlayer p, Group g, String kind, int base, int seconds) { if (waitSeconds(p, g, kind) > 0) return false; int delta = LifeRules.gain(standing(p.m_20148_(), g.faction), base); reputation(p.m_20148_(), g.faction, delta, kind); data.social.put(p.m_20148_() + ":" + g.faction + ":" + kind, now() + seconds * 1_000L); return true; }

    /**
     * Counts living residents of awake groups only; sleeping groups never count toward
     * maximumNPCs.
     */
    private int activeResidents() {
        int count = 0;
        for (UUID id : awake) {
            Group g = group(id);
            if (g != null) for (Person p : g.people) if (!p.dead) count++;
        }
        return count;
    }

    /**
     * Removes the id from every cell of every world, dropping cells left empty, then adds it to
     * the 128-block cell of its current home.
     */
    void index(Group g) { for (Map<Long, Set<UUID>> world : spatial.values()) { for (Set<UUID> entry : world.values()) entry.remove(g.id); world.values().removeIf(Set::isEmpty); } BlockPos p = BlockPos.m_122022_(g.home); spatial.computeIfAbsent(g.world, k -> new HashMap<>()).computeIfAbsent(cell(p.m_123341_() >> 7, p.m_123343_() >> 7), k -> new HashSet<>()).add(g.id); }
    /**
     * x fills the high 32 bits and z the low 32 bits as unsigned, so negative z does not spill
     * into x.
     */
    private static long cell(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }
    /**
     * Covers every cell overlapping the square around (x, z), so results can lie outside radius
     * and callers filter. x 100 with radius 80 spans cells 0 to 1.
     */
    private List<Group> near(String world, int x, int z, int radius) { List<Group> result = new ArrayList<>(); Map<Long, Set<UUID>> cells = spatial.get(world); if (cells == null) return result; for (int cx = (x - radius) >> 7; cx <= (x + radius) >> 7; cx++) for (int cz = (z - radius) >> 7; cz <= (z + radius) >> 7; cz++) for (UUID id : cells.getOrDefault(cell(cx, cz), Set.of())) { Group g = group(id); if (g != null) result.add(g); } return result; }

    /**
     * Journals are cached after their first read; a missing file throws instead of returning an
     * empty journal.
     */
    private WorldJournal journal(String file) throws Exception { WorldJournal j = journals.get(file); if (j == null) { String raw = disk.read(file); if (raw == null) throw new IllegalStateException("Missing journal " + file); j = ArmedMod.JSON.fromJson(raw, WorldJournal.class); journals.put(file, j); } return j; }
    /**
     * Needs an empty, unclaimed cell with no block entity. The cache journal is saved and listed
     * as a layer before finishCache places the block, so cleanup can remove it.
     */
    void createCache(Group g, BlockPos p) throws Exception { ServerLevel l = level(g); if (!l.m_46805_(p) || BaseProtectionBridge.claimed(l, p) || !l.m_8055_(p).m_60795_() || l.m_7702_(p) != null) throw new IllegalStateException("Cache site changed or claimed"); WorldJournal j = new WorldJournal(); j.mission = UUID.randomUUID(); j.dimension = g.world; j.cells.add(new WorldJournal.Cell(p, WorldJournal.state(l.m_8055_(p)), WorldJournal.state(Blocks.f_50087_.m_49966_()), null)); j.persist(disk); String file = "poi-" + j.mission + ".json"; g.layers.add(file); g.storage.journal = file; g.storage.pos = p.m_121878_(); journals.put(file, j); save(); finishCache(g); }
    /**
     * Rewinds the journal and applies its single cell; a failed step or a conflict throws with the
     * journal kept.
     */
    void finishCache(Group g) throws Exception { WorldJournal j = journal(g.storage.journal); j.cursor = 0; if (!j.step(level(g), false, 1) || !j.conflicts.isEmpty()) throw new IllegalStateException("Cache placement conflict; journal retained"); }
    boolean isAwake(Group g) { return awake.contains(g.id); }
    /**
     * All or nothing: with cargoCap 256 and 254 stored, adding 3 is dropped whole.
     */
    void collect(Group g, String id, int count) { if (count > 0 && g.cargo.values().stream().mapToInt(Integer::intValue).sum() + count <= options.cargoCap) { g.cargo.merge(id, count, Integer::sum); dirty = true; } }
    boolean ownEdit(Group g, BlockPos p, BlockState after) throws Exception { return changeOwned(g, p, after); }
    /**
     * Marks every layer to abandon conflicts, resets the cleanup position and queued work, then
     * restarts cleanup through adminCancel.
     */
    void retryCleanup(Group g) throws Exception { for (String f : g.layers) { WorldJournal j = journal(f); j.conflicts.clear(); j.abandonConflicts = true; j.persist(disk); } cleanupLayer.remove(g.id); work.removeIf(id -> id.equals(g.id)); adminCancel(g.id); }
    /**
     * Sleeps the group, clears conflicts in every layer, and restarts cleanup from the newest
     * layer.
     */
    public void adminCancel(UUID id) throws Exception { Group g = group(id); if (g == null) throw new IllegalArgumentException("Unknown faction group"); sleep(g); for (String f : g.layers) { WorldJournal j = journal(f); j.abandonConflicts = true; j.conflicts.clear(); j.persist(disk); } cleanupLayer.remove(g.id); work.removeIf(n -> n.equals(id)); g.status = "CLEANUP"; save(); loadCleanup(g); }
}
