/*
 * Keeps per-NPC work state and drives the block tasks timber, mine, dig and salvage. The flow is:
 * choose a task, scan a square spiral of columns around the NPC's home for a matching block, pick
 * a standing cell, move there, then remove the block through life.harvest and credit the drops to
 * the group. A probe budget shared by all NPCs caps scanning per server tick value. travel,
 * clearPassage, wander and escape reuse the same Job to route the NPC, clear one natural obstacle,
 * roam near camp or street waypoints, and dig a stair upward. Failed targets go into a bounded
 * rejected map for 600 ticks, and timber work is handed to TreeWork once a tree is found.
 */
package nl.caltevel.armed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import nl.caltevel.armed.integration.BaseProtectionBridge;

/**
 * Terrain work layer: blocked-target cooldowns, reachability stands,
 * protection/property/base exclusions and harvest journals.
 */
final class RoamingWork {
    /** Per-NPC work, travel and escape state. */
    static final class Job {
        /**
         * target is the block being worked and stand the cell chosen to work it from. cursor
         * indexes the scan as column * 9 + height index. cooldowns maps a task name to the value
         * of now until which that task is skipped. rejected keeps insertion order so the oldest
         * entry is evicted first once it holds 64. A workAt of 0 means the work dwell has not
         * started yet.
         */
        TreeWork.Tree tree; String task = "", reason = "Awaiting decision", forced = "", lastFailure = "none"; BlockPos target, stand, escapeStep, travelGoal, wanderGoal,
                cut; Vec3 travelLast; BlockPos failedGoal; long failedUntil, travelAt, travelStarted, cutAt, wanderAt; boolean exitReachable; int travelStalls,
                trips; final Map<String, Long> cooldowns = new HashMap<>(); int completed; long taskSince, escapeAt, escapeRetry, escapeStarted; final Map<BlockPos, Long> rejected = new LinkedHashMap<>(); int cursor, failures, columnGround; double lastDistance = Double.MAX_VALUE; long workAt, retryAt, nextPath, expires, restUntil; ServerPlayer inspector;
    }

    /**
     * Shared by every NPC this instance serves, so the scan can see which targets other NPCs
     * already hold.
     */
    private final Map<UUID, Job> jobs = new HashMap<>();
    private final FactionLife life;
    private final MissionService service;

    RoamingWork(FactionLife life, MissionService service) {
        this.life = life;
        this.service = service;
    }

    /** Drops all work state of an NPC. */
    void forget(UUID id) { jobs.remove(id); }

    /** Vertical offsets probed for every scanned column. */
    private static final int[] HEIGHTS = {0, -1, 1, -2, 2, -3, 3, -4, 4};
    /** Per-NPC and server-wide probe budgets per tick. */
    private static final int SCAN_PER_NPC = 256, SCAN_PER_TICK = 768;

    /** Tick in which the shared probe budget was last refilled. */
    private long budgetTick = -1L;
    /**
     * Refilled to SCAN_PER_TICK by the first NPC that scans in a new server tick, and decremented
     * once per probed position. All NPCs together therefore probe at most 768 positions per tick,
     * and each NPC at most 256.
     */
    private int remaining;

    /** Picks the task to run, honouring forced tasks, rests and per-task cooldowns. */
    String selected(ArmedNPC npc, String automatic) {
        // Creates the Job on first use, so later calls to run, travel and the rest find the same
        // state.
        Job job = jobs.computeIfAbsent(npc.m_20148_(), id -> new Job());
        long now = npc.m_9236_().m_46467_();
        // A tree being felled locks the NPC into timber until TreeWork clears job.tree.
        if (job.tree != null) return "timber";
        // A forced task wins only until expires. After that, forced is cleared so run treats the
        // work as automatic again.
        if (job.expires > now && !job.forced.isEmpty()) return job.forced;
        job.forced = "";
        // Rotation rule: after 6 completed blocks, or more than 1,200 ticks on one task, that task
        // cools down for 400 and the NPC rests for 160. Example: taskSince 1,000 and now 2,201
        // give a cooldown until 2,601, a rest until 2,361, and patrol is returned.
        if (job.completed >= 6 || job.taskSince > 0 && now - job.taskSince > 1_200) {
            job.cooldowns.put(job.task, now + 400);
            job.completed = 0;
            job.taskSince = 0;
            job.target = null;
            job.workAt = 0;
            job.restUntil = now + 8 * 20;
        }
        if (job.restUntil > now) return "patrol";
        // Keeps an unfinished block task once its scan has begun (cursor above 0). This stops the
        // NPC from flipping tasks halfway through its search.
        if (job.cursor > 0 && Set.of("timber", "mine", "salvage").contains(job.task) && job.taskSince > 0
                && now - job.taskSince < 1_200 && job.cooldowns.getOrDefault(job.task, 0L) <= now) return job.task;
        if (job.cooldowns.getOrDefault(automatic, 0L) <= now) return automatic;
        FactionLife.Group group = life.group(npc.mission);
        boolean urban = group != null && group.urban;
        // Fallbacks are tried in order, skipping the automatic task and any task still on
        // cooldown. Urban groups draw from street activities and others from terrain work.
        for (String alternative : urban ? new String[] {"salvage", "patrol", "social", "rest"}
                : new String[] {"timber", "mine", "gather", "patrol"}) {
            if (!alternative.equals(automatic) && job.cooldowns.getOrDefault(alternative, 0L) <= now) return alternative;
        }
        // rest has no cooldown check, so it is the final answer when every alternative is cooling
        // down.
        return "rest";
    }

    /** Resets pending work when combat or healing takes over. */
    void interrupt(ArmedNPC npc) {
        Job job = jobs.get(npc.m_20148_());
        if (job != null) {
            // Clearing workAt makes the work dwell start over once work resumes, so a
            // half-finished swing is not completed straight after a fight.
            job.workAt = 0;
            job.reason = "Combat/healing has priority";
        }
    }

    /**
     * Builds a one-line, pipe-separated report. An NPC with no Job yet shows AUTO and the default
     * reason.
     */
    String status(ArmedNPC npc) {
        Job job = jobs.get(npc.m_20148_());
        return npc.m_20148_() + " | " + (job == null ? "AUTO" : job.task) + " | "
                + (job == null ? "Awaiting decision" : job.reason) + " | lastFailure=" + (job == null ? "none"
                : job.lastFailure) + " | navigation=" + (npc.m_21573_().m_26571_() ? "stopped" : "moving")
                + " position=" + npc.m_20183_().m_123344_() + " | target="
                + (job == null || job.target == null ? "none" : job.target.m_123344_()) + " | tool="
                + npc.m_21205_().m_41786_().getString() + " | weapon="
                + npc.lifeWeapon().m_41786_().getString();
    }

    void force(ServerPlayer admin, ArmedNPC npc, String task) {
        if (task.equals("status")) return;
        // Replaces the whole Job, which also drops cooldowns, rejected targets, an active tree and
        // any scan progress.
        Job job = new Job();
        jobs.put(npc.m_20148_(), job);
        job.inspector = admin;
        if (!task.equals("auto")) {
            job.forced = task;
            job.expires = npc.m_9236_().m_46467_() + 120 * 20L;
            job.task = task;
            // Uses the block the admin is looking at within 24 as a ready target when it matches
            // the task. This uses the two-argument stand, which treats foliage as passable.
            if (admin.m_19907_(24, 0, false) instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK
                    && matches((ServerLevel) npc.m_9236_(), hit.m_82425_(), task)) {
                job.target = hit.m_82425_();
                job.stand = stand((ServerLevel) npc.m_9236_(), job.target);
            }
        }
        // Stopping navigation and calling reconsider makes the new request take effect at once
        // instead of after the current route.
        npc.m_21573_().m_26573_();
        npc.lifeAction(0);
        npc.reconsider();
        job.reason = task.equals("auto") ? "Automatic routine resumed" : "Requested for 120s; combat retains priority";
    }

    /** Runs one step of a block task; returns false for tasks that are not block work. */
    boolean run(ArmedNPC npc, FactionLife.Group group, String task) {
        // Returning false tells the caller that this task is not block work, so another handler
        // runs it.
        if (!Set.of("timber", "mine", "dig", "salvage").contains(task)) return false;
        ServerLevel level = (ServerLevel) npc.m_9236_();
        long now = level.m_46467_();
        Job job = jobs.computeIfAbsent(npc.m_20148_(), id -> new Job());
        if (job.tree != null) return TreeWork.step(this, life, service, npc, group, job);
        // A task change resets the scan and the rotation clock, so progress from one task never
        // carries into another.
        if (!job.task.equals(task)) {
            job.task = task;
            job.target = null;
            job.stand = null;
            job.workAt = 0;
            job.cursor = 0;
            job.retryAt = 0;
            job.completed = 0;
            job.taskSince = now;
        }
        npc.workPose(null, false);
        // Sets the action code from the task. Mining anything that is not soil, or having no
        // target yet, uses the same code as timber's dwell path.
        npc.lifeAction(task.equals("timber") ? 4
                : task.equals("mine") && (job.target == null || !soil(level.m_8055_(job.target)))
                ? 7 : 10);

        // retryAt throttles the whole method. Until it passes, the NPC keeps its current task
        // without doing anything.
        if (now < job.retryAt) return true;
        // With this game rule off, no block may be removed, so the check repeats every 200 ticks.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
            job.reason = "mobGriefing disabled";
            job.retryAt = now + 200;
            return true;
        }
        if (job.target == null) {
            // Refills the shared budget once per server tick, whichever NPC reaches this line
            // first.
            if (budgetTick != service.server.m_129921_()) {
                budgetTick = service.server.m_129921_();
                remaining = SCAN_PER_TICK;
            }
            // Scan lengths are in cursor steps of 9 heights per column. 59,049 = 9 × 6,561 covers
            // an 81 × 81 square, which is rings 0 to 40. Salvage stops at 24,025 steps, about
            // 2,669 columns.
            int limit = task.equals("salvage") ? 31 * 31 * 25 : task.equals("timber")
                    && UrbanSites.scorched(level) ? 30_000 : 59_049;
            for (int inspected = 0; inspected < SCAN_PER_NPC && remaining > 0 && job.cursor < limit; inspected++) {
                remaining--;
                // Decodes the cursor. Example: cursor 20 is column 2 at HEIGHTS[2], which is +1.
                int column = job.cursor / HEIGHTS.length;
                int dy = HEIGHTS[job.cursor % HEIGHTS.length];
                // Ring r holds columns (2r-1)² to (2r+1)²-1. Column 0 is ring 0, columns 1 to 8
                // are ring 1, and column 9 starts ring 2.
                int ring = (int) Math.ceil((Math.sqrt(column + 1) - 1) / 2);
                int side = ring * 2, dx = 0, dz = 0;
                if (side > 0) {
                    // Walks the ring's four sides of length 2r, going east, south, west and north
                    // in turn. In ring 1, columns 1 to 8 map to (1,-1), (1,0), (1,1), (0,1),
                    // (-1,1), (-1,0), (-1,-1) and (0,-1).
                    int offset = column - (side - 1) * (side - 1);
                    if (offset < side) {
                        dx = ring;
                        dz = -ring + offset;
                    } else if (offset < side * 2) {
                        dx = ring - (offset - side);
                        dz = ring;
                    } else if (offset < side * 3) {
                        dx = -ring;
                        dz = ring - (offset - side * 2);
                    } else {
                        dx = -ring + (offset - side * 3);
                        dz = -ring;
                    }
                }
                // Corners outside a radius of 40 are skipped but still use up a cursor step at the
                // bottom of the loop.
                if (dx * dx + dz * dz <= 40 * 40) {
                    BlockPos at = npc.home.m_7918_(dx, dy, dz);
                    if (task.equals("timber") && level.m_46805_(at)) {
                        // Timber re-anchors each column to its surface height. The height is read
                        // only at height index 0 and reused for that column's other 8 offsets.
                        if (job.cursor % HEIGHTS.length == 0) job.columnGround = TerrainSite.surfaceHeight(level,
                                at.m_123341_(), at.m_123343_());
                        // Drops columns whose surface is unknown (Integer.MIN_VALUE) or more than
                        // 16 away from home's height. The cursor is advanced here because continue
                        // skips the increment at the end of the loop.
                        if (job.columnGround != Integer.MIN_VALUE && Math.abs(job.columnGround
                                - npc.home.m_123342_()) <= 16) at = new BlockPos(at.m_123341_(),
                                job.columnGround + dy, at.m_123343_());
                        else {
                            job.cursor++;
                            continue;
                        }
                    }
                    // Rejected targets stay excluded until their expiry passes. This is why reject
                    // stores now + 600.
                    if (job.rejected.getOrDefault(at, 0L) > now || !level.m_46805_(at)
                            || !matches(level, at, task)) { job.cursor++; continue; }
                    boolean claimed = false;
                    // A block that any other NPC holds as its target counts as claimed, so two
                    // NPCs never work the same block.
                    for (var other : jobs.entrySet()) if (!other.getKey().equals(npc.m_20148_())
                            && at.equals(other.getValue().target)) { claimed = true; break; }
                    if (!claimed) {
                        // A target with no valid standing cell is skipped, and the scan goes on.
                        BlockPos access = stand(level, at, npc);
                        if (access != null) {
                            job.target = at;
                            job.stand = access;
                            // The cursor moves past the chosen block, and break skips the
                            // end-of-loop increment, so the next scan resumes just after this
                            // block.
                            job.cursor++;
                            job.workAt = 0;
                            job.lastDistance = Double.MAX_VALUE;
                            job.failures = 0;
                            job.nextPath = 0;
                            break;
                        }
                    }
                }
                job.cursor++;
            }
            if (job.target == null) {
                job.reason = "Searching loaded terrain " + job.cursor + "/" + limit;
                // A full sweep with no hit starts over from cursor 0. Only automatic work reports
                // exhaustion and gets the 400 cooldown and the 60 rest. A forced task simply
                // retries after 40.
                if (job.cursor >= limit) {
                    if (job.forced.isEmpty())
                        life.evolution.exhausted(group, task); // forced tasks are not reported as exhausted
                    job.cursor = 0;
                    job.retryAt = now + 2 * 20;
                    if (job.forced.isEmpty()) {
                        job.cooldowns.put(task, now + 400);
                        job.restUntil = now + 3 * 20;
                    }
                    job.reason = "No reachable resource within 40 blocks; temporary rest";
                }
                return true;
            }
        }

        // Re-checks a held target every step, because terrain changes or a far follow-up block can
        // make it invalid. A target beyond the 2,500 limit from home is dropped.
        if (job.target.m_123331_(npc.home) > 2_500.0
                || !level.m_46805_(job.target) || !matches(level, job.target, task) || job.stand == null) {
            job.target = null;
            job.workAt = 0;
            job.reason = "Work target changed";
            return true;
        }
        if (task.equals("timber")) {
            // Timber never works a block here directly. The found log becomes a TreeWork.Tree, and
            // TreeWork.step takes over from this tick on.
            job.tree = new TreeWork.Tree(job.target, job.stand, now);
            return TreeWork.step(this, life, service, npc, group, job);
        }

        // A target more than one block below the stand must be worked from the stand's edge. The
        // approach point is shifted 0.15 toward the target on x and z. For a target with a larger
        // x, that means +0.15 on x.
        boolean lowerFace = job.target.m_123342_() < job.stand.m_123342_() - 1;
        Vec3 approach = lowerFace ? Vec3.m_82539_(job.stand)
                .m_82520_(Math.signum(job.target.m_123341_() - job.stand.m_123341_()) * 0.15, 0,
                        Math.signum(job.target.m_123343_() - job.stand.m_123343_()) * 0.15) : Vec3.m_82512_(job.stand);
        // Works only when close enough to the approach point (0.09 for a lower face, 1.5
        // otherwise) and when not standing in the target's own x/z column.
        if (!(npc.m_20238_(approach) > (lowerFace ? 0.09 : 1.5))
                && (npc.m_146903_() != job.target.m_123341_() || npc.m_146907_() != job.target.m_123343_())) {
            npc.m_21573_().m_26573_();
            job.failures = 0;
            npc.m_21563_().m_24946_(job.target.m_123341_() + 0.5, job.target.m_123342_() + 0.5,
                    job.target.m_123343_() + 0.5);
            // Casts a ray from the NPC to the target centre, raised 0.4 for a lower face. Hitting
            // any other block means the target cannot be reached from here.
            BlockHitResult sight = level.m_45547_(new ClipContext(npc.m_146892_(),
                    Vec3.m_82512_(job.target).m_82520_(0, lowerFace ? 0.4 : 0, 0), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, npc));
            if (sight.m_6662_() == HitResult.Type.BLOCK && !sight.m_82425_().equals(job.target)) {
                if (task.equals("timber") && matches(level, sight.m_82425_(), task)) {
                    job.target = sight.m_82425_();
                    job.workAt = 0;
                    job.reason = "Selecting visible trunk section";
                    return true;
                }
                job.reason = "Resource occluded";
                // reject copies the current reason into lastFailure, so "Resource occluded" is
                // recorded before reason is overwritten.
                reject(job, now);
                job.target = null;
                job.workAt = 0;
                job.reason = "Resource occluded; trying another approach";
                return true;
            }
            npc.workPose(job.target, true);
            npc.equipWorkTool(level.m_8055_(job.target));
            // The first arrival only starts the dwell. Mining a non-soil block waits 12 ticks,
            // while dig, salvage and soil wait 8, before removal is tried on a later step.
            if (job.workAt == 0) {
                job.workAt = now + (task.equals("mine") && !soil(level.m_8055_(job.target)) ? 12
                        : task.equals("timber") ? 12 : 8);
                job.reason = "Working";
                return true;
            }
            if (now < job.workAt) return true;
            // The protection query needs a player. This prefers the admin who forced the task
            // while they are still present in this level, and otherwise uses a player returned by
            // the level's lookup with range 48. With neither, validate or the salvage check
            // throws.
            ServerPlayer ref = job.inspector != null && !job.inspector.m_213877_()
                    && job.inspector.m_9236_() == level ? job.inspector
                    : level.m_45930_(npc, 48) instanceof ServerPlayer p ? p : null;
            try {
                if (task.equals("salvage")) {
                    // Salvage stops once stored cargo reaches cargoCap - 8, leaving room before
                    // the cap.
                    if (group.cargo.values().stream().mapToInt(Integer::intValue).sum()
                            >= life.options.cargoCap - 8)
                        throw new IllegalStateException("Cargo full; return to cache");
                    // Salvage uses its own checks instead of validate. These are a protected-area
                    // query over the box from (-1,-1,-1) to (1,2,1), no settlement at the block,
                    // and free mission state within 48.
                    if (ref == null || !UrbanSites.salvage(level, job.target)
                            || service.plugins.protectedArea(ref, level,
                            job.target.m_7918_(-1, -1, -1), job.target.m_7918_(1, 2, 1),
                            service.settings.requireWG)
                            || life.at(level, job.target) != null
                            || !service.state.free(group.world, job.target.m_123341_(), job.target.m_123343_(), 48))
                        throw new IllegalStateException("Rubble is protected, occupied or no longer safe");
                } else validate(npc, group, job.target, ref);
                BlockState before = level.m_8055_(job.target);
                // Throws when the state check at this line returns a negative value, or when the
                // block's own check says the held tool may not harvest it.
                if (before.m_60800_(level, job.target) < 0 || before.m_60834_()
                        && !npc.m_21205_().m_41735_(before))
                    throw new IllegalStateException("Tool cannot safely harvest this block");
                BlockState after = Blocks.f_50016_.m_49966_();
                // The block is changed only when life.harvest accepts the before/after pair. A
                // false result leaves the world untouched and the target rejected.
                if (!life.harvest(group, job.target, before, after))
                    throw new IllegalStateException("Work journal limit reached or block changed");
                level.m_46796_(2001, job.target, Block.m_49956_(before));
                // Drops are worked out from the state before removal and credited to group cargo
                // under their item registry key. Empty stacks are skipped.
                for (ItemStack drop : Block.m_49874_(before, level, job.target, null, npc,
                        npc.m_21205_())) if (!drop.m_41619_())
                    life.collect(group, ForgeRegistries.ITEMS.getKey(drop.m_41720_()).toString(),
                            drop.m_41613_());
                // Supply counters are capped at 256 for timber and stone and at 32 for
                // construction. Mining soil adds only its drops.
                if (task.equals("timber")) group.timber = Math.min(256, group.timber + 1);
                else if (task.equals("mine") && !soil(before)) group.stone = Math.min(256,
                        group.stone + 1);
                else if (task.equals("dig")) group.construction = Math.min(32, group.construction + 1);
                else if (task.equals("salvage")) {
                    if (UrbanSites.wood(before)) group.timber = Math.min(256, group.timber + 1);
                    else group.stone = Math.min(256, group.stone + 1);
                    group.construction = Math.min(32, group.construction + 1);
                }
                // Saves after each block, so journal and cargo changes persist one block at a
                // time.
                life.save();
                job.completed++;
                BlockPos finished = job.target;
                job.reason = "Completed " + task + "; supplies stored";
                job.target = null;
                job.workAt = 0;
                // A 4-tick pause before the next step lets the world settle after the block is
                // removed.
                job.retryAt = now + 4;
                npc.workPose(null, false);
                // Mining continues downward and timber upward. Mining stops two blocks below home:
                // with home at y 64, a follow-up at 62 is allowed but 61 is not.
                BlockPos follow = task.equals("mine") ? finished.m_7495_() : task.equals("timber")
                        ? finished.m_7494_() : null;
                if (follow != null && (!task.equals("mine") || follow.m_123342_() >= npc.home.m_123342_() - 2)
                        && matches(level, follow, task)) {
                    BlockPos access = stand(level, follow, npc);
                    if (access != null) {
                        job.target = follow;
                        job.stand = access;
                        job.nextPath = 0;
                        job.lastDistance = Double.MAX_VALUE;
                    }
                }
            } catch (Exception reason) {
                job.reason = "Blocked: " + reason.getMessage();
                reject(job, now);
                job.target = null;
                job.workAt = 0;
                job.retryAt = now + 20;
            }
            return true;
        }

        // Near a lower face, the NPC is steered directly by its move control instead of
        // navigation, but only when the short straight step is checked safe.
        if (lowerFace && safeApproach(level, npc, approach)) {
            double distance = npc.m_20238_(approach);
            if (now >= job.nextPath) {
                // Progress is sampled every 20 ticks. Each sample that is not at least 0.01 closer
                // counts a failure, so five such samples in a row reject the target.
                job.failures = distance >= job.lastDistance - 0.01 ? job.failures + 1 : 0;
                job.lastDistance = distance;
                job.nextPath = now + 20;
            }
            if (job.failures > 4) {
                job.reason = "Final approach blocked";
                reject(job, now);
                job.target = null;
                job.workAt = 0;
                job.failures = 0;
                job.retryAt = now + 20;
                return true;
            }
            npc.m_21573_().m_26573_();
            npc.m_21566_().m_6849_(approach.f_82479_, approach.f_82480_, approach.f_82481_, 1.0);
            job.workAt = 0;
            job.reason = "Aligning tool with resource face";
            return true;
        }
        job.workAt = 0;
        // Otherwise the NPC paths to the stand. A travel failure rejects this target and pauses
        // for 40 before the next scan.
        if (!travel(npc, group, job.stand, 1.2)) {
            job.reason = "Unreachable work site; choosing another";
            reject(job, now);
            job.target = null;
            job.retryAt = now + 40;
        }
        return true;
    }

    /** Travels to a goal: paths first, then clears a natural blocker or detours, deferring the goal when all fail. */
    boolean travel(ArmedNPC npc, FactionLife.Group group, BlockPos goal, double speed) {
        // Shares the Job with run and wander, so travel state follows one goal at a time across
        // all callers.
        Job job = jobs.computeIfAbsent(npc.m_20148_(), id -> new Job());
        ServerLevel level = (ServerLevel) npc.m_9236_();
        long now = level.m_46467_();
        boolean urban = group.urban || UrbanSites.city(level, npc.m_20183_());
        // Urban goals that failed recently are refused until failedUntil, so callers pick a
        // different waypoint.
        if (urban && goal.equals(job.failedGoal) && now < job.failedUntil) return false;
        // A new goal resets the timeout clock, the stall sampling and any passage cut in progress.
        if (!goal.equals(job.travelGoal)) {
            job.travelGoal = goal;
            job.travelAt = 0;
            job.travelStarted = now;
            job.travelLast = npc.m_20182_();
            job.travelStalls = 0;
            job.cut = null;
        }
        // Arrival is judged against the goal block's bottom-centre with a threshold of 1.5.
        if (npc.m_20238_(Vec3.m_82539_(goal)) < 1.5) {
            job.travelStalls = 0;
            return true;
        }
        // Each goal has 400 ticks in total. Clearing travelGoal lets the next call with the same
        // goal start a fresh clock.
        if (now - job.travelStarted > 400) {
            if (urban) {
                job.failedGoal = goal;
                job.failedUntil = now + 200;
            }
            job.reason = "Route timed out; selecting a fresh destination";
            job.travelGoal = null;
            job.cut = null;
            npc.m_21573_().m_26573_();
            return false;
        }
        // Only rural routes dig. An obstacle cut already underway is continued before any new
        // pathing.
        if (urban) job.cut = null;
        else if (job.cut != null) return clearPassage(npc, group, job, goal);
        // Pathing is re-issued at most every 40 ticks. Between attempts, the route counts as still
        // in progress.
        if (now < job.travelAt) return true;

        job.travelAt = now + 40;
        // Moving less than 0.09 from the last sample counts as a stall. Two stalls in a row skip
        // normal pathing.
        if (job.travelLast != null && npc.m_20182_().m_82557_(job.travelLast) < 0.09)
            job.travelStalls++;
        else job.travelStalls = 0;
        job.travelLast = npc.m_20182_();
        if (job.travelStalls < 2) {
            boolean moving;
            if (urban) {
                Path path = npc.m_21573_().m_7864_(goal, 0);
                // Urban travel accepts only a path whose completion check passes. Rural travel
                // uses navigation straight to the block centre.
                moving = path != null && path.m_77403_() && npc.m_21573_().m_26536_(path, speed);
            } else moving = npc.m_21573_().m_26519_(goal.m_123341_() + 0.5, goal.m_123342_(),
                    goal.m_123343_() + 0.5, speed);
            if (moving) {
                job.reason = "Travelling to " + goal.m_123344_();
                return true;
            }
            // A failed path attempt jumps straight to the fallbacks instead of waiting for two
            // stalls.
            job.travelStalls = 2;
        }
        if (!urban && clearPassage(npc, group, job, goal)) return true;
        for (int i = 0; i < 8; i++) {
            // Tries 8 points 4 blocks away at 45° steps. The starting angle is offset by the
            // entity's numeric id mod 8, so NPCs in one spot detour in different directions.
            double angle = (i + Math.floorMod(npc.m_19879_(), 8)) * Math.PI / 4;
            BlockPos q = standNear(level, npc.m_20183_().m_7918_(
                    (int) Math.round(Math.cos(angle) * 4), 0, (int) Math.round(Math.sin(angle) * 4)));
            // A detour point must stay within the home limit (6,400 for tier 0, 576 otherwise) and
            // lie more than the 4 threshold from the NPC.
            if (q == null || q.m_123331_(npc.home) > (group.tier == 0 ? 6_400 : 24 * 24)
                    || npc.m_20238_(Vec3.m_82539_(q)) < 4) continue;
            Path path = npc.m_21573_().m_7864_(q, 0);
            if (path != null && path.m_77403_()) {
                npc.m_21573_().m_26536_(path, speed);
                job.reason = "Detouring around obstacle";
                // A detour holds for 60 ticks before the direct route is tried again.
                job.travelAt = now + 60;
                return true;
            }
        }
        if (!urban && clearPassage(npc, group, job, goal)) return true;
        // When every option fails, urban goals are blocked for 200 ticks and all routes wait 100
        // before the next attempt.
        if (urban) {
            job.failedGoal = goal;
            job.failedUntil = now + 200;
        }
        job.reason = "Route blocked; target deferred";
        job.travelAt = now + 100;
        npc.m_21573_().m_26573_();
        return false;
    }

    /** Mines a single natural block obstructing a non-urban route, only within close reach. */
    private boolean clearPassage(ArmedNPC npc, FactionLife.Group group, Job job, BlockPos goal) {
        ServerLevel level = (ServerLevel) npc.m_9236_();
        long now = level.m_46467_();
        // Finds the obstacle by casting rays 1.8 along the horizontal direction to the goal, first
        // at the NPC's m_20192_ height and then at 0.4. The first block hit decides the result.
        if (job.cut == null) {
            Vec3 direction = Vec3.m_82539_(goal).m_82546_(npc.m_20182_()).m_82542_(1, 0, 1)
                    .m_82541_();
            for (double height : new double[] {npc.m_20192_(), 0.4}) {
                Vec3 from = npc.m_20182_().m_82520_(0, height, 0);
                BlockHitResult hit = level.m_45547_(new ClipContext(from, from.m_82549_(direction.m_82490_(1.8)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc));
                if (hit.m_6662_() != HitResult.Type.BLOCK) continue;
                BlockPos at = hit.m_82425_();
                BlockState state = level.m_8055_(at);
                // Refuses blocks below the NPC's feet, anything that is not soil, rock or foliage,
                // and falling blocks. An unsuitable first hit ends the search without trying the
                // second height.
                if (at.m_123342_() < npc.m_146904_() || !soil(state) && !rock(state)
                        && !TreeWork.foliage(state)
                        || state.m_60734_() instanceof FallingBlock) return false;
                job.cut = at;
                // Clearing waits 12 ticks from selection, so the pose and tool are shown before
                // the block goes.
                job.cutAt = now + 12;
                break;
            }
            if (job.cut == null) return false;
        }
        BlockPos at = job.cut;
        BlockState state = level.m_8055_(at);
        npc.m_21573_().m_26573_();
        npc.equipWorkTool(state);
        npc.workPose(at, true);
        job.reason = "Clearing natural obstacle " + at.m_123344_();
        if (now < job.cutAt) return true;
        try {
            ServerPlayer ref = job.inspector != null && !job.inspector.m_213877_()
                    && job.inspector.m_9236_() == level ? job.inspector
                    : level.m_45930_(npc, 48) instanceof ServerPlayer p ? p : null;
            // Re-checks at removal time, since the block or the NPC's position may have changed
            // during the dwell. The block must also be within the 9 limit of the NPC and hold no
            // fluid.
            if (!level.m_46469_().m_46207_(GameRules.f_46132_)
                    || !(soil(state) || rock(state) || TreeWork.foliage(state))
                    || state.m_60800_(level, at) < 0 || state.m_60734_() instanceof FallingBlock
                    || !state.m_60819_().m_76178_() || npc.m_20238_(Vec3.m_82512_(at)) > 9)
                throw new IllegalStateException("Unsafe obstruction");
            validate(npc, group, at, ref);
            // All six neighbours must be checkable, hold no fluid and not be falling blocks.
            // Opening the cell could otherwise release liquid or collapse terrain.
            for (Direction d : Direction.values()) {
                BlockPos q = at.m_121945_(d);
                if (!level.m_46805_(q) || !level.m_8055_(q).m_60819_().m_76178_()
                        || level.m_8055_(q).m_60734_() instanceof FallingBlock)
                    throw new IllegalStateException("Fluid/falling block near passage");
            }
            if (state.m_60834_()
                    && !npc.m_21205_().m_41735_(state)
                    || !life.harvest(group, at, state, Blocks.f_50016_.m_49966_(), true))
                throw new IllegalStateException("Tool/journal blocks passage");
            level.m_46796_(2001, at, Block.m_49956_(state));
            for (ItemStack drop : Block.m_49874_(state, level, at, null, npc, npc.m_21205_()))
                if (!drop.m_41619_())
                    life.collect(group, ForgeRegistries.ITEMS.getKey(drop.m_41720_()).toString(),
                            drop.m_41613_());
            life.save();
            job.cut = null;
            // Clearing the travel timer and the stalls makes the next travel call re-path through
            // the new gap at once.
            job.travelAt = 0;
            job.travelStalls = 0;
            return true;
        } catch (Exception reason) {
            // Failures go to lastFailure rather than reason, so the travel reason stays visible.
            // Retrying waits 100.
            job.lastFailure = "Passage protected: " + reason.getMessage();
            job.cut = null;
            job.travelAt = now + 100;
            return false;
        }
    }

    /** Roams around camp or, for urban groups, between reachable street waypoints. */
    void wander(ArmedNPC npc, FactionLife.Group group) {
        Job job = jobs.computeIfAbsent(npc.m_20148_(), id -> new Job());
        ServerLevel level = (ServerLevel) npc.m_9236_();
        long now = level.m_46467_();
        npc.lifeAction(0);

        if (job.wanderGoal != null) {
            // Arrival within 2 ends the trip, pauses 40 plus up to 59 more ticks, and counts the
            // trip.
            if (npc.m_20238_(Vec3.m_82539_(job.wanderGoal)) < 2) {
                npc.m_21573_().m_26573_();
                job.wanderGoal = null;
                job.wanderAt = now + 2 * 20 + npc.m_217043_().m_188503_(3 * 20);
                job.trips++;
            } else if (!travel(npc, group, job.wanderGoal, 1.0)) {
                job.wanderGoal = null;
                job.wanderAt = now + 2 * 20;
            }
            return;
        }
        if (now < job.wanderAt) return;
        // Attempts without a current goal happen at most every 80 ticks, including failed ones.
        job.wanderAt = now + 4 * 20;
        if (group.urban) {
            // The first urban trip goes to the group's exit. If that fails, the count moves to 1,
            // so later trips pick around the exit.
            if (job.trips == 0)
                if (urbanWaypoint(npc, group, job, BlockPos.m_122022_(group.urbanExit))) return;
                else job.trips = 1;
            if (job.trips >= 3) {
                // Every third urban trip heads home. Setting -1 makes the arrival bring the count
                // back to 0.
                if (urbanWaypoint(npc, group, job, npc.home)) {
                    job.trips = -1;
                    return;
                }
                job.trips = 1;
            }
            BlockPos exit = BlockPos.m_122022_(group.urbanExit);
            // Up to 6 random street points 5 to 16 from the exit are tried, using streetStand
            // first and stand as the fallback.
            for (int i = 0; i < 6; i++) {
                double angle = npc.m_217043_().m_188500_() * Math.PI * 2;
                int radius = 5 + npc.m_217043_().m_188503_(12);
                BlockPos raw = exit.m_7918_((int) (Math.cos(angle) * radius), 0,
                        (int) (Math.sin(angle) * radius));
                BlockPos q = UrbanSites.streetStand(level, raw);
                if (q == null) q = UrbanSites.stand(level, raw);
                if (q != null && urbanWaypoint(npc, group, job, q)) return;
            }
            job.reason = "Urban patrol blocked; waiting before choosing another route";
            return;
        }
        for (int i = 0; i < 6; i++) {
            double angle = npc.m_217043_().m_188500_() * Math.PI * 2;
            // Rural targets lie 8 to 20 around home.
            int radius = 8 + npc.m_217043_().m_188503_(13);
            // Rural roaming heads home on the fourth trip. Setting -1 when that trip starts makes
            // the arrival bring the counter back to 0; an NPC already home resets it at once.
            BlockPos raw = job.trips >= 3 ? npc.home : npc.home.m_7918_((int) (Math.cos(angle) * radius), 0,
                    (int) (Math.sin(angle) * radius));
            BlockPos q = standNear(level, raw);
            if (q == null || npc.m_20238_(Vec3.m_82539_(q)) < 4) { if (q != null && job.trips >= 3) job.trips = 0; continue; }
            Path path = npc.m_21573_().m_7864_(q, 0);
            // Only a path whose completion check passes is accepted, so roaming never starts
            // toward an unreachable cell.
            if (path == null || !path.m_77403_()) continue;
            job.wanderGoal = q;
            if (job.trips >= 3) job.trips = -1;
            npc.m_21573_().m_26536_(path, 1.0);
            job.reason = "Roaming; returning to camp after three trips";
            return;
        }
    }

    private boolean urbanWaypoint(ArmedNPC npc, FactionLife.Group group, Job job, BlockPos q) {
        ServerLevel level = (ServerLevel) npc.m_9236_();
        // A waypoint must be standable, not claimed by base protection, within 32 of home, beyond
        // the 4 threshold from the NPC, and not a recently failed goal.
        if (!UrbanSites.standable(level, q) || BaseProtectionBridge.claimed(level, q)
                || q.m_123331_(npc.home) > 32 * 32
                || npc.m_20238_(Vec3.m_82539_(q)) < 4
                || q.equals(job.failedGoal) && level.m_46467_() < job.failedUntil) return false;
        Path path = npc.m_21573_().m_7864_(q, 0);
        if (path == null || !path.m_77403_()) return false;
        job.wanderGoal = q;
        npc.m_21573_().m_26536_(path, 1.0);
        job.reason = "Urban patrol: reachable street/home waypoint";
        return true;
    }

    /** Throws when a block may not be mined: protection, settlement, property or unnatural surroundings. */
    void validate(ArmedNPC npc, FactionLife.Group group, BlockPos at, ServerPlayer ref) throws Exception {
        ServerLevel level = (ServerLevel) npc.m_9236_();
        // Checks run from cheapest to widest. Without a player the protection query cannot run, so
        // mining is refused outright.
        if (ref == null) throw new IllegalStateException("No nearby player for protection query");
        if (UrbanSites.city(level, at))
            throw new IllegalStateException("Urban structures are not rural mining sites; use isolated rubble scavenging");
        // The protected-area query covers x and z ±2 and y from -2 to +6 around the block.
        if (service.plugins.protectedArea(ref, level, at.m_7918_(-2, -2, -2), at.m_7918_(2, 6, 2),
                service.settings.requireWG)) throw new IllegalStateException("Protected region");
        // Refuses blocks inside a settlement and blocks whose column lacks free mission state
        // within 48.
        if (life.at(level, at) != null || !service.state.free(group.world, at.m_123341_(), at.m_123343_(), 48))
            throw new IllegalStateException("Reserved mission/settlement area");
        // Every cell of the 5 × 5 × 5 box from y-1 to y+3 must be checkable and hold no block
        // entity. Each must be natural terrain, ore, or a scaffold the group recorded under that
        // packed position whose block matches.
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-2, -1, -2), at.m_7918_(2, 3, 2)))
            if (!level.m_46805_(p) || level.m_7702_(p) != null || !TerrainSite.natural(level.m_8055_(p))
                    && !ore(level.m_8055_(p)) && !(group.scaffolds.containsKey(p.m_121878_())
                    && level.m_8055_(p).m_60713_(Blocks.f_50741_)))
                throw new IllegalStateException("Nearby property / unsafe terrain");
    }

    /** When caught below camp with no path home, digs and climbs a stair step out of natural terrain. */
    boolean escape(ArmedNPC npc, FactionLife.Group group) {
        ServerLevel level = (ServerLevel) npc.m_9236_();
        long now = level.m_46467_();
        Job job = jobs.computeIfAbsent(npc.m_20148_(), id -> new Job());
        BlockPos feet = npc.m_20183_();
        // Escape applies only to rural NPCs below their home height. Reaching home height clears
        // any stair in progress.
        if (group.urban || UrbanSites.city(level, feet)) return false;
        if (feet.m_123342_() >= npc.home.m_123342_()) { job.escapeStep = null; job.escapeAt = 0; return false; }
        if (!npc.m_20096_()) return false;
        // While waiting to recheck, the NPC keeps control only if the last route check found no
        // way home.
        if (now < job.escapeRetry) return !job.exitReachable;
        if (job.escapeStep == null) {
            // A reachable route home means walking is enough. It is rechecked every 80 ticks.
            Path route = npc.m_21573_().m_7864_(npc.home, 1);
            if (route != null && route.m_77403_()) { job.exitReachable = true; job.escapeRetry = now + 80; return false; }
            job.exitReachable = false;
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                // A step is the cell one up in a horizontal direction. Its floor must pass the
                // solid check and hold no fluid.
                BlockPos step = feet.m_121945_(dir).m_7494_();
                if (job.rejected.getOrDefault(step, 0L) > now || !level.m_46805_(step)
                        || !level.m_8055_(step.m_7495_()).m_280296_()
                        || !level.m_8055_(step.m_7495_()).m_60819_().m_76178_()) continue;
                boolean safe = true;
                // Checks the head room above the feet, the step's head cell and the step itself.
                // Each must be dry, hold no block entity, not be a falling block, and be air, soil
                // or rock.
                for (BlockPos cell : new BlockPos[]{feet.m_6630_(2), step.m_7494_(), step}) {
                    BlockState state = level.m_8055_(cell);
                    if (!state.m_60819_().m_76178_() || level.m_7702_(cell) != null
                            || !state.m_60795_() && !soil(state) && !rock(state)
                            || state.m_60734_() instanceof FallingBlock) { safe = false; break; }
                }
                if (!safe) continue;
                job.escapeStep = step;
                job.escapeStarted = now;
                break;
            }
            if (job.escapeStep == null) {
                job.reason = "Escape blocked: no safe natural stair; retaining terrain";
                job.escapeRetry = now + 100;
                return true;
            }
            job.target = null;
            job.workAt = 0;
            job.escapeAt = 0;
        }
        BlockPos step = job.escapeStep;
        // A stair not climbed within 200 ticks is rejected for 600, with the oldest entry evicted
        // at 64, so another direction is tried.
        if (now - job.escapeStarted > 10 * 20) {
            if (job.rejected.size() >= 64) job.rejected.remove(job.rejected.keySet().iterator().next());
            job.rejected.put(step, now + 30 * 20);
            job.escapeStep = null;
            job.escapeAt = 0;
            job.reason = "Escape stair obstructed; selecting another direction";
            return true;
        }
        // Reaching the step's height finishes one stair, and after 4 ticks the next step is
        // searched.
        if (feet.m_123342_() >= step.m_123342_()) { job.escapeStep = null; job.escapeAt = 0; job.escapeRetry = now + 4; return true; }
        BlockPos cut = null;
        // Clears in order: head room above, then the step's head cell, then the step, so the NPC
        // gains head space before its foothold is opened.
        for (BlockPos cell : new BlockPos[]{feet.m_6630_(2), step.m_7494_(), step})
            if (!level.m_8055_(cell).m_60795_()) { cut = cell; break; }
        if (cut == null) {
            npc.workPose(null, false);
            npc.lifeAction(0);
            npc.m_21573_().m_26519_(step.m_123341_() + 0.5, step.m_123342_(), step.m_123343_() + 0.5, 1.2);
            npc.m_21569_().m_24901_();
            job.reason = "Climbing escape stair";
            job.escapeRetry = now + 10;
            return true;
        }
        npc.m_21573_().m_26573_();
        npc.equipWorkTool(level.m_8055_(cut));
        npc.lifeAction(soil(level.m_8055_(cut)) ? 10 : 7);
        npc.workPose(cut, true);
        npc.m_21563_().m_24946_(cut.m_123341_() + 0.5, cut.m_123342_() + 0.5, cut.m_123343_() + 0.5);
        job.reason = "Excavating escape stair at " + cut.m_123344_();
        // Each cut waits 12 ticks from its first tick before removal.
        if (job.escapeAt == 0) { job.escapeAt = now + 12; return true; }
        if (now < job.escapeAt) return true;
        try {
            if (!level.m_46469_().m_46207_(GameRules.f_46132_))
                throw new IllegalStateException("mobGriefing disabled");
            ServerPlayer ref = job.inspector != null && !job.inspector.m_213877_()
                    && job.inspector.m_9236_() == level ? job.inspector
                    : level.m_45930_(npc, 48) instanceof ServerPlayer p ? p : null;
            validate(npc, group, cut, ref);
            BlockState before = level.m_8055_(cut);
            if (!soil(before) && !rock(before) || before.m_60800_(level, cut) < 0
                    || before.m_60834_()
                    && !npc.m_21205_().m_41735_(before))
                throw new IllegalStateException("Unsafe escape block/tool");
            // Like clearPassage, this passes true as the extra harvest argument.
            if (!life.harvest(group, cut, before, Blocks.f_50016_.m_49966_(), true))
                throw new IllegalStateException("Escape journal full or changed block");
            level.m_46796_(2001, cut, Block.m_49956_(before));
            for (ItemStack drop : Block.m_49874_(before, level, cut, null, npc, npc.m_21205_()))
                if (!drop.m_41619_()) life.collect(group, ForgeRegistries.ITEMS.getKey(drop.m_41720_()).toString(), drop.m_41613_());
            life.save();
            job.escapeAt = 0;
        } catch (Exception reason) {
            job.reason = "Escape blocked: " + reason.getMessage();
            job.lastFailure = job.reason;
            job.escapeStep = null;
            job.escapeAt = 0;
            job.escapeRetry = now + 100;
        }
        return true;
    }

    boolean finishTree(ArmedNPC npc, FactionLife.Group group) {
        Job job = jobs.get(npc.m_20148_());
        // Continues an active tree, and otherwise lets TreeWork.descend decide whether there is
        // anything left to do.
        if (job != null && job.tree != null) {
            TreeWork.step(this, life, service, npc, group, job);
            return true;
        }
        return TreeWork.descend(life, npc, group);
    }

    static boolean matches(ServerLevel level, BlockPos pos, String task) {
        // Shared filters: the position must be checkable, hold no block entity and contain no
        // fluid.
        if (!level.m_46805_(pos) || level.m_7702_(pos) != null
                || !level.m_8055_(pos).m_60819_().m_76178_()) return false;
        BlockState state = level.m_8055_(pos);
        if (task.equals("salvage")) return UrbanSites.salvage(level, pos);
        if (task.equals("timber")) {
            // A timber target needs the tag tested here. It also needs, somewhere in the 3 × 3
            // columns from 1 to 8 above, a leaf-tagged block whose LeavesBlock boolean property is
            // present and false.
            if (!state.m_204336_(BlockTags.f_13106_)) return false;
            for (int y = 1; y <= 8; y++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                BlockPos leaf = pos.m_7918_(x, y, z);
                if (!level.m_46805_(leaf)) continue;
                BlockState crown = level.m_8055_(leaf);
                if (!crown.m_204336_(BlockTags.f_13035_) || !crown.m_61138_(LeavesBlock.f_54419_)
                        || crown.m_61143_(LeavesBlock.f_54419_)) continue;
                return true;
            }
            return false;
        }
        if (task.equals("mine")) {
            if (rock(state)) return true;
            // Soil counts for mining only with air above and rock reached through soil within 4
            // below. Soil, soil, rock returns true, while soil followed by a non-soil, non-rock
            // block returns false.
            if (!soil(state) || !level.m_8055_(pos.m_7494_()).m_60795_()) return false;
            for (int depth = 1; depth <= 4; depth++) {
                BlockState below = level.m_8055_(pos.m_6625_(depth));
                if (rock(below)) return true;
                if (!soil(below)) return false;
            }
            return false;
        }
        // dig accepts only exposed soil. Any unknown task name returns false.
        return task.equals("dig") && soil(state) && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    private static boolean soil(BlockState state) {
        // Soil is ground that also carries the tag checked here.
        return TerrainSite.ground(state) && state.m_204336_(BlockTags.f_144283_);
    }

    private static boolean ore(BlockState state) {
        return state.m_204336_(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores")));
    }

    private static boolean rock(BlockState state) {
        // Rock is ground or ore that carries this tag. An ore outside it is neither rock nor soil.
        return (TerrainSite.ground(state) || ore(state)) && state.m_204336_(BlockTags.f_144282_);
    }

    /**
     * Records why the current target failed and bans it for 600 ticks. When the map holds 64
     * entries, the oldest is evicted first. A null target leaves everything unchanged.
     */
    private static void reject(Job job, long now) {
        if (job.target != null) {
            job.lastFailure = job.reason + " target=" + job.target.m_123344_() + " stand="
                    + (job.stand == null ? "none" : job.stand.m_123344_());
            if (job.rejected.size() >= 64) job.rejected.remove(job.rejected.keySet().iterator().next());
            job.rejected.put(job.target, now + 30 * 20);
        }
    }

    /** Checks that the short final step to a lower face has solid, dry floor and no collision. */
    private static boolean safeApproach(ServerLevel level, ArmedNPC npc, Vec3 goal) {
        Vec3 delta = goal.m_82546_(npc.m_20182_());
        // Refuses moves beyond 6.25 or with more than 0.2 of vertical change. Only a short, level
        // step is steered by hand.
        if (delta.m_82556_() > 6.25 || Math.abs(delta.f_82480_) > 0.2) return false;
        double half = npc.m_20205_() / 2;
        // Samples 9 points along the move at each of the 4 corners of the NPC's width, which is 36
        // floor cells. Each must be checkable, pass the solid check and be dry.
        for (int i = 0; i <= 8; i++) {
            Vec3 sample = npc.m_20182_().m_82549_(delta.m_82490_(i / 8.0));
            for (double dx : new double[]{-half, half}) for (double dz : new double[]{-half, half}) {
                BlockPos floor = BlockPos.m_274561_(sample.f_82479_ + dx, sample.f_82480_ - 0.05, sample.f_82481_ + dz);
                if (!level.m_46805_(floor) || !level.m_8055_(floor).m_280296_()
                        || !level.m_8055_(floor).m_60819_().m_76178_()) return false;
            }
        }
        return level.m_45756_(npc, npc.m_20191_().m_82369_(delta));
    }

    static BlockPos standNear(ServerLevel level, BlockPos target) {
        // Returns the first standable cell, searching outward 0, +1, -1 up to ±3. A null result
        // means none was found.
        for (int dy : new int[]{0, 1, -1, 2, -2, 3, -3}) {
            BlockPos p = target.m_7918_(0, dy, 0);
            if (!UrbanSites.standable(level, p)) continue;
            return p;
        }
        return null;
    }

    private static BlockPos stand(ServerLevel level, BlockPos target, ArmedNPC npc) {
        BlockPos best = null;
        double cost = Double.MAX_VALUE;
        // Tries each horizontal neighbour at heights 0, +1, -1, +2, -2 and -3. It keeps the cell
        // nearest the NPC, and on equal distance the earlier one.
        for (Direction d : Direction.Plane.HORIZONTAL) for (int dy : new int[]{0, 1, -1, 2, -2, -3}) {
            BlockPos p = target.m_121945_(d).m_7918_(0, dy, 0);
            // Needs two air cells and a solid, dry floor that is not foliage, so the NPC never
            // works from inside or on top of leaves.
            if (!level.m_46805_(p) || !level.m_8055_(p).m_60795_()
                    || !level.m_8055_(p.m_7494_()).m_60795_()
                    || !level.m_8055_(p.m_7495_()).m_280296_()
                    || TreeWork.foliage(level.m_8055_(p.m_7495_()))
                    || !level.m_8055_(p.m_7495_()).m_60819_().m_76178_()) continue;
            double distance = npc.m_20238_(Vec3.m_82539_(p));
            if (distance < cost) { cost = distance; best = p; }
        }
        return best;
    }

    private static BlockPos stand(ServerLevel level, BlockPos target) {
        // Returns the first match in search order, not the nearest. Foliage counts as passable for
        // the body and head cells.
        for (Direction d : Direction.Plane.HORIZONTAL) for (int y : new int[]{0, 1, -1, 2, -2, -3}) {
            BlockPos p = target.m_121945_(d).m_7918_(0, y, 0);
            if (level.m_46805_(p) && (level.m_8055_(p).m_60795_() || TreeWork.foliage(level.m_8055_(p)))
                    && (level.m_8055_(p.m_7494_()).m_60795_()
                    || TreeWork.foliage(level.m_8055_(p.m_7494_())))
                    && level.m_8055_(p.m_7495_()).m_280296_()
                    && level.m_8055_(p.m_7495_()).m_60819_().m_76178_()) return p;
        }
        return null;
    }
}
