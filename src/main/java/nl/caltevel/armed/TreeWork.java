/*
 * Runs one tick of an NPC's tree-felling job as a resumable state machine kept in the job's Tree
 * record. Each call does at most one of these: descend from a scaffold, return, scan the tree,
 * walk to the stand, cut one block, clear headroom, jump, or place one climbing pillar block. The
 * returning flag is the shared exit route. Timeouts, rule changes, unreachable targets and any
 * exception all set it, and the next call either moves to another ground stand or clears the job.
 * Group timber is spent on scaffolds and refunded when they are dismantled.
 */
package nl.caltevel.armed;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import nl.caltevel.armed.core.CampTime;

final class TreeWork {
    /**
     * Progress for one tree, carried across ticks; nothing in it is recomputed from scratch.
     */
    static final class Tree {
        final BlockPos root;
        BlockPos stand, cut;
        BlockPos nextStand;
        /**
         * Every stand tried so far. branchStand refuses these and stops offering new ones after
         * eight.
         */
        final Set<BlockPos> visitedStands = new HashSet<>();
        final long started;
        long workAt;
        /**
         * BFS queue and visited set for the scan; seen stops a log from being queued twice. logs
         * keeps insertion order and later shrinks as blocks are cut.
         */
        final ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        final Set<BlockPos> seen = new HashSet<>(), logs = new LinkedHashSet<>();
        /**
         * positioned stays true once the stand is reached, so later moves off the exact stand
         * (climbing, jumping) do not restart the approach.
         */
        boolean scanned, returning, positioned;
        int climbs;

        /**
         * Seeds the scan with the root and records the first stand as visited.
         */
        Tree(BlockPos root, BlockPos stand, long started) {
            this.root = root;
            this.stand = stand;
            this.started = started;
            visitedStands.add(stand);
            frontier.add(root);
            seen.add(root);
        }
    }

    /**
     * True for one specific block, or for a block with the tag checked here that has the
     * LeavesBlock property and has it set to false. A tagged block without that property is not
     * foliage.
     */
    static boolean foliage(BlockState state) {
        return state.m_60713_(Blocks.f_50191_)
                || state.m_204336_(BlockTags.f_13035_) && state.m_61138_(LeavesBlock.f_54419_)
                && !state.m_61143_(LeavesBlock.f_54419_);
    }

    /**
     * Prefers the job's inspector while it passes both checks and shares the NPC's level.
     * Otherwise uses the nearest player within 48 blocks, if that is a ServerPlayer, else null.
     */
    static ServerPlayer reference(RoamingWork.Job job, ArmedNPC npc) {
        return job.inspector != null && !job.inspector.m_213877_()
                && job.inspector.m_9236_() == npc.m_9236_() ? job.inspector
                : npc.m_9236_().m_45930_(npc, 48.0) instanceof ServerPlayer p ? p : null;
    }

    /**
     * Always returns true. Any outcome, including failure, is expressed through the job and tree
     * fields rather than through the return value.
     */
    static boolean step(RoamingWork work, FactionLife life, MissionService missions, ArmedNPC npc,
                        FactionLife.Group group, RoamingWork.Job job) {
        ServerLevel level = (ServerLevel) npc.m_9236_();
        long now = level.m_46467_();
        Tree tree = job.tree;
        npc.lifeAction(4);
        try {
            // Only flags the return. The returning branch below then runs in this same tick.
            if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
                tree.returning = true;
                job.reason = "Tree work disabled by mobGriefing";
            }

            // Gives up after 2400 ticks on one tree, or during camp preparation for groups above
            // tier 0. Clearing nextStand makes this end the job instead of moving to another
            // stand.
            if (now - tree.started > 2_400L
                    || group.tier > 0 && CampTime.prepare(level.m_46468_())) {
                tree.returning = true;
                tree.nextStand = null;
            }
            if (tree.returning) {
                // Getting off the NPC's own scaffold comes before anything else, one block per
                // call.
                if (descend(life, npc, group)) {
                    job.reason = "Dismantling own climbing pillar";
                    return true;
                }
                if (tree.nextStand != null) {
                    tree.stand = tree.nextStand;
                    tree.nextStand = null;
                    tree.positioned = false;
                    tree.returning = false;
                    tree.climbs = 0;
                    tree.cut = null;
                    tree.workAt = 0;
                    job.reason = "Moving to the next branch from ground level";
                    return true;
                }
                // No stand is left, so the job is reset and retried in 20 ticks.
                job.tree = null;
                job.target = null;
                job.workAt = 0;
                job.completed = 0;
                job.cursor = 0;
                job.retryAt = now + 20;
                npc.workPose(null, false);
                return true;
            }

            // Breadth-first mapping of connected logs, a limited number per tick
            if (!tree.scanned) {
                // At most 16 dequeues per tick and at most 96 logs in total. Example: 40 connected
                // logs need at least three calls.
                for (int scanned = 0; scanned < 16 && !tree.frontier.isEmpty()
                        && tree.logs.size() < 96; scanned++) {
                    BlockPos pos = tree.frontier.removeFirst();
                    if (!level.m_46805_(pos) || !level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                        continue;
                    }
                    tree.logs.add(pos);
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dz = -1; dz <= 1; dz++) {
                                BlockPos next = pos.m_7918_(dx, dy, dz);
                                // Neighbours must stay within 6 blocks of the root horizontally
                                // and 20 vertically. From root (0,64,0), a log at (7,65,0) is
                                // never queued.
                                if (Math.abs(next.m_123341_() - tree.root.m_123341_()) <= 6
                                        && Math.abs(next.m_123343_() - tree.root.m_123343_()) <= 6
                                        && Math.abs(next.m_123342_() - tree.root.m_123342_()) <= 20
                                        && level.m_46805_(next)
                                        && level.m_8055_(next).m_204336_(BlockTags.f_13106_)
                                        && tree.seen.add(next)) {
                                    tree.frontier.add(next);
                                }
                            }
                        }
                    }
                }
                // Scanning ends when the queue drains or the cap is hit; logs still queued are
                // then ignored.
                tree.scanned = tree.frontier.isEmpty() || tree.logs.size() >= 96;
                job.reason = "Mapping connected tree: " + tree.logs.size() + " logs";
                return true;
            }

            // Drops logs broken by anyone or in unloaded chunks, so the target is always a log
            // that still stands.
            tree.logs.removeIf(pos -> !level.m_46805_(pos) || !level.m_8055_(pos).m_204336_(BlockTags.f_13106_));
            if (tree.logs.isEmpty()) {
                tree.returning = true;
                return true;
            }
            // Nearest remaining log to the eye by squared distance, chosen again every tick.
            BlockPos target = tree.logs.stream().min(Comparator.comparingDouble(
                    pos -> npc.m_146892_().m_82557_(Vec3.m_82512_(pos)))).orElseThrow();
            job.target = target;

            // Standing on one of the group's scaffolds counts as in place, so climbing never
            // triggers a walk back to the stand.
            if (!tree.positioned && npc.m_20238_(Vec3.m_82539_(tree.stand)) > 1.5
                    && !group.scaffolds.containsKey(npc.m_20183_().m_7495_().m_121878_())) {
                job.reason = "Approaching tree";
                if (!work.travel(npc, group, tree.stand, 1.2)) {
                    tree.returning = true;
                    job.lastFailure = "Tree approach: " + job.reason + " stand=" + tree.stand;
                }
                return true;
            }
            tree.positioned = true;
            npc.m_21573_().m_26573_();

            // The block actually in the line of sight is the one that gets cut
            BlockHitResult hit = level.m_45547_(new ClipContext(npc.m_146892_(), Vec3.m_82512_(target),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc));
            // If the ray hits something first, that block is cut instead of the target.
            BlockPos cut = hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : target;
            // 12.25 is 3.5 squared, so both target and cut must lie within 3.5 blocks of the eye.
            // Only the target, foliage or a mapped log may be cut this way.
            if (npc.m_146892_().m_82557_(Vec3.m_82512_(target)) <= 12.25
                    && (cut.equals(target) || foliage(level.m_8055_(cut))
                    || tree.logs.contains(cut))) {
                if (npc.m_146892_().m_82557_(Vec3.m_82512_(cut)) > 12.25) {
                    tree.returning = true;
                    return true;
                }
                // The 12-tick delay restarts only when the block being cut changes.
                if (!cut.equals(tree.cut)) {
                    tree.cut = cut;
                    tree.workAt = now + 12;
                }
                npc.equipWorkTool(level.m_8055_(cut));
                npc.workPose(cut, true);
                npc.m_21563_().m_24946_(cut.m_123341_() + 0.5, cut.m_123342_() + 0.5, cut.m_123343_() + 0.5);
                job.reason = "Harvesting tree " + tree.logs.size() + " logs left";
                if (now < tree.workAt) {
                    return true;
                }

                // Checked before every removal; a failure throws and lands in the catch.
                work.validate(npc, group, cut, reference(job, npc));
                BlockState before = level.m_8055_(cut);
                // The block is read again after the delay and must still be a mapped log or
                // foliage. A harvest that returns false falls through to the throw below.
                if ((tree.logs.contains(cut) && before.m_204336_(BlockTags.f_13106_) || foliage(before))
                        && life.harvest(group, cut, before, Blocks.f_50016_.m_49966_())) {
                    level.m_46796_(2001, cut, Block.m_49956_(before));
                    for (ItemStack drop : Block.m_49874_(before, level, cut, null, npc,
                            npc.m_21205_())) {
                        if (!drop.m_41619_()) {
                            life.collect(group, ForgeRegistries.ITEMS.getKey(drop.m_41720_()).toString(), drop.m_41613_());
                        }
                    }
                    if (before.m_204336_(BlockTags.f_13106_)) {
                        // Only logs add timber, capped at 256.
                        group.timber = Math.min(256, group.timber + 1);
                    }
                    tree.logs.remove(cut);
                    tree.cut = null;
                    tree.workAt = 0;
                    life.save();
                    return true;
                }
                throw new IllegalStateException("Tree changed or journal full");
            }

            // Out of reach above: clear headroom, jump and place scaffolding underneath
            if (target.m_123342_() > npc.m_20188_() + 1.0 && tree.climbs < 16 && group.timber >= 1) {
                BlockPos above = tree.stand;
                // When airborne, the column recorded at the jump is used instead of the current
                // position.
                int stableY = npc.m_20096_() ? npc.m_146904_() : above.m_123342_();
                BlockPos base = new BlockPos(npc.m_20096_() ? npc.m_146903_() : above.m_123341_(),
                        stableY, npc.m_20096_() ? npc.m_146907_() : above.m_123343_());
                // Two blocks above the base must be air, or foliage that is cut first. Any other
                // block aborts the climb.
                for (BlockPos clear : new BlockPos[]{base.m_7494_(), base.m_6630_(2)}) {
                    if (!level.m_8055_(clear).m_60795_()) {
                        if (!foliage(level.m_8055_(clear))) {
                            throw new IllegalStateException("Climbing headroom obstructed");
                        }
                        work.validate(npc, group, clear, reference(job, npc));
                        npc.equipWorkTool(level.m_8055_(clear));
                        npc.workPose(clear, true);
                        // workAt 0 means no timer has started: the first tick only starts it, and
                        // the block is removed 12 ticks later.
                        if (tree.workAt == 0) {
                            tree.workAt = now + 12;
                            return true;
                        }
                        if (now < tree.workAt) {
                            return true;
                        }
                        if (!life.harvest(group, clear, level.m_8055_(clear), Blocks.f_50016_.m_49966_())) {
                            throw new IllegalStateException("Leaf clearance journal full");
                        }
                        tree.workAt = 0;
                        return true;
                    }
                }
                // Records the column and jumps. Placement happens on later ticks while airborne.
                if (npc.m_20096_()) {
                    tree.stand = base;
                    npc.m_21569_().m_24901_();
                    job.reason = "Jumping to build climbing pillar";
                    return true;
                }

                base = tree.stand;
                // Waits until the feet have risen a full block above the base.
                if (npc.m_20186_() < base.m_123342_() + 1.0) {
                    return true;
                }
                work.validate(npc, group, base, reference(job, npc));
                // The base must be empty, the block below must pass its check, and the NPC's box
                // must pass the collision query.
                if (!level.m_8055_(base).m_60795_() || !level.m_8055_(base.m_7495_()).m_280296_()
                        || !level.m_45756_(npc, npc.m_20191_())) {
                    throw new IllegalStateException("Unsafe pillar position");
                }
                if (!life.harvest(group, base, Blocks.f_50016_.m_49966_(), Blocks.f_50741_.m_49966_(), true)) {
                    throw new IllegalStateException("Scaffold journal full");
                }
                // One timber per pillar block; the position is recorded so descend can reclaim it.
                group.timber--;
                group.scaffolds.put(base.m_121878_(), true);
                life.save();
                tree.climbs++;
                // The stand moves up one block, so the next jump starts from the top of the
                // pillar.
                tree.stand = base.m_7494_();
                npc.workPose(base, false);
                job.reason = "Built climbing pillar; continuing crown harvest";
                return true;
            }
            // Too far and no climb is possible: return to ground and try a side stand next to this
            // target.
            tree.returning = true;
            tree.nextStand = branchStand(level, tree, target);
            job.reason = "Tree branch needs another safe approach";
            job.lastFailure = job.reason + " target=" + target + " position=" + npc.m_20182_()
                    + " timber=" + group.timber;
            return true;
        } catch (Exception ex) {
            job.reason = "Tree paused: " + ex.getMessage();
            job.lastFailure = job.reason;
            tree.returning = true;
            return true;
        }
    }

    /**
     * Tries the four horizontal neighbours of the target and returns the first usable ground
     * stand, marking it visited.
     */
    private static BlockPos branchStand(ServerLevel level, Tree tree, BlockPos target) {
        if (tree.visitedStands.size() >= 8) {
            return null;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos base = target.m_121945_(direction);
            int y = TerrainSite.surfaceHeight(level, base.m_123341_(), base.m_123343_());
            // MIN_VALUE from surfaceHeight means the column has no usable surface.
            if (y == Integer.MIN_VALUE) {
                continue;
            }
            BlockPos stand = new BlockPos(base.m_123341_(), y, base.m_123343_());
            // The stand must be within 16 blocks of the root's height, unused and loaded, with its
            // own block and the one above it air or foliage.
            if (Math.abs(y - tree.root.m_123342_()) <= 16 && !tree.visitedStands.contains(stand)
                    && level.m_46805_(stand)
                    && (level.m_8055_(stand).m_60795_()
                    || foliage(level.m_8055_(stand)))
                    && (level.m_8055_(stand.m_7494_()).m_60795_()
                    || foliage(level.m_8055_(stand.m_7494_())))) {
                tree.visitedStands.add(stand);
                return stand;
            }
        }
        return null;
    }

    /**
     * Returns false when the NPC is not standing on a recorded scaffold; true means it is busy
     * dismantling one, or waiting to.
     */
    static boolean descend(FactionLife life, ArmedNPC npc, FactionLife.Group group) {
        BlockPos scaffold = npc.m_20183_().m_7495_();
        if (!group.scaffolds.containsKey(scaffold.m_121878_())) {
            return false;
        }
        // While in the air it only waits, so removal happens only with the NPC standing on the
        // block.
        if (!npc.m_20096_()) {
            return true;
        }
        npc.m_21573_().m_26573_();
        npc.workPose(scaffold, true);
        try {
            ServerLevel level = (ServerLevel) npc.m_9236_();
            // A record whose block is gone, replaced or carrying a block entity is forgotten
            // without a refund.
            if (!level.m_8055_(scaffold).m_60713_(Blocks.f_50741_)
                    || level.m_7702_(scaffold) != null) {
                group.scaffolds.remove(scaffold.m_121878_());
                life.save();
                return false;
            }
            // Waits while the query over the box widened by 0.3 on each side returns anything.
            if (!level.m_45933_(npc, npc.m_20191_().m_82377_(0.3, 0.0, 0.3)).isEmpty()) {
                return true;
            }
            // On success the record is removed and one timber is refunded, up to 256. The NPC then
            // drops one level and repeats this on the next call.
            if (life.harvest(group, scaffold, level.m_8055_(scaffold),
                    Blocks.f_50016_.m_49966_(), true)) {
                group.scaffolds.remove(scaffold.m_121878_());
                group.timber = Math.min(256, group.timber + 1);
                life.save();
            }
        } catch (Exception ex) {
            // The scaffold record is kept, so removal is tried again on a later call.
            group.diagnostic = "Scaffold recovery retained: " + ex.getMessage();
        }
        return true;
    }
}
