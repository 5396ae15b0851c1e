/*
 * Runs a scripted, tick-driven check of a faction group's settlement lifecycle, throwing
 * IllegalStateException with a message at the first unexpected outcome. start prepares a box of
 * blocks around a fixed anchor and records every state it overwrites. It then spawns a
 * three-person mercenary group through a fake player and forces that group into resource
 * starvation. tick must then be called repeatedly. Each call runs at most one stage branch, moves
 * the group on with debug actions, and checks the result. The last stage replays the saved states
 * and returns true. All run state is static, so separate runs share it.
 */
package nl.caltevel.armed;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;

final class EvolutionSmoke {
    /**
     * group is the group under test and is replaced in stage 5; ticks counts tick calls for the
     * timeout; stage picks which branch of tick runs.
     */
    private static FactionLife.Group group; private static ServerPlayer ref; private static ServerLevel level; private static int ticks, stage;
    /**
     * Holds each position's state from before start overwrote it; insertion order is kept so stage
     * 9 restores in the same order it saved, and start clears it, dropping anything an earlier run
     * left unrestored.
     */
    private static final Map<BlockPos, BlockState> original = new LinkedHashMap<>();

    static void start() throws Exception {
        ticks = 0; stage = 0; original.clear();
        level = ArmedMod.service.server.m_129783_(); level.m_8615_(1000L);
        BlockPos anchor = new BlockPos(80, 100, 80);
        for (int x = 3; x <= 9; x++) for (int z = 3; z <= 6; z++) level.m_8602_(x, z, true);
        // The box spans 89 by 49 by 30 positions around the anchor, or 130,830 in all, and each
        // old state is saved before it is replaced; layers below the anchor's y get f_50493_ and
        // the rest get f_50016_.
        for (int x = -24; x <= 64; x++) for (int z = -24; z <= 24; z++) for (int y = -9; y <= 20; y++) {
            BlockPos p = anchor.m_7918_(x, y, z); original.put(p, level.m_8055_(p));
            level.m_7731_(p, y < 0 ? Blocks.f_50493_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
        }
        ref = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "EvolutionSmoke"));
        ref.m_7678_(80, 100, 80, 0, 0);
        // Spawns exactly three members and pins their home to the anchor, so later checks can
        // detect migration by comparing home with the anchor.
        group = ArmedMod.life.group(ArmedMod.life.adminSpawn(ref, "mercenaries", 3)); ArmedMod.life.reanchor(group, anchor);
        if (group.people.size() != 3) throw new IllegalStateException("Admin group size incorrect");
        debug("start", 1);
        debug("step", 1);
        if (!group.evolution.phase.equals("GATHER") || group.evolution.surveyed) throw new IllegalStateException("Must gather before surveying");
        // Backdates the last resource time by the whole search window plus one second and sets the
        // last score to the current total; with a 60 second window the time lands 61,000 ms back,
        // and the next step must then request relocation.
        group.lastResourceAt = System.currentTimeMillis() - ArmedMod.life.options.resourceSearchSeconds * 1000L - 1000L;
        group.lastResourceScore = group.timber + group.stone;
        debug("step", 1);
        if (!group.moveRequested || !group.evolution.phase.equals("SEARCH")) throw new IllegalStateException("Resource starvation did not request relocation");
        // Keeps the value in 0..7 so that it plus the id hash modulo 8 is a multiple of 8; for
        // example, a hash of 11 gives 3, and this yields 5.
        group.relocationAttempts = Math.floorMod(-Math.floorMod(group.id.hashCode(), 8), 8);
        // home is held in BlockPos long form, so it is compared with the anchor's long value; the
        // move must only be requested here, not carried out yet.
        if (group.home != anchor.m_121878_()) throw new IllegalStateException("Anchor moved before residents walked there");
    }

    /**
     * Always targets the current group field, so after stage 5 replaces the group every later
     * action goes to the new one.
     */
    private static void debug(String action, int value) throws Exception {
        ArmedMod.life.evolution.debug(ref, group.id, action, value);
    }

    /**
     * Returns true only once stage 9 has restored the world; a stage whose condition is not met
     * does nothing this tick apart from the scheduling at the end.
     */
    static boolean tick() throws Exception {
        if (++ticks > 3000) throw new IllegalStateException("Evolution timeout " + group.status + " " + group.evolution.phase + " " + group.evolution.detail);
        if (group.status.equals("CONFLICT")) throw new IllegalStateException(group.diagnostic);
        if (stage == 0) {
            if (ticks % 20 == 0) debug("step", 1);
            if (group.evolution.phase.equals("GATHER")) {
                // This position equals the anchor, so a GATHER phase with an unchanged home means
                // the group never relocated.
                if (group.home == new BlockPos(80, 100, 80).m_121878_()) throw new IllegalStateException("No actual migration");
                for (FactionLife.Person p : group.people) {
                    Entity e = level.m_8791_(p.id);
                    // Each resident must still resolve to a live ArmedNPC, judged by m_213877_,
                    // whose m_123331_ distance to the new home is at most 100.
                    if (!(e instanceof ArmedNPC) || e.m_213877_() || e.m_20183_().m_123331_(BlockPos.m_122022_(group.home)) > 100) throw new IllegalStateException("Migration lost a resident");
                }
                group.timber = 8; group.stone = 4; debug("step", 1);
                if (!group.evolution.phase.equals("SURVEY")) throw new IllegalStateException("Resources did not trigger survey");
                // The f_50087_ block is placed two positions from home, and stage 1 removes it at
                // that same offset; this relies on home not moving in between.
                level.m_7731_(BlockPos.m_122022_(group.home).m_122030_(2), Blocks.f_50087_.m_49966_(), 2);
                debug("step", 1); stage = 1;
            }
        } else if (stage == 1 && group.moveRequested && group.evolution.phase.equals("SEARCH")) {
            BlockPos blocked = BlockPos.m_122022_(group.home).m_122030_(2);
            level.m_46747_(blocked); level.m_7731_(blocked, Blocks.f_50016_.m_49966_(), 2);
            // The rejected survey must leave at least the 8 timber and 4 stone set in stage 0.
            if (group.timber < 8 || group.stone < 4) throw new IllegalStateException("Rejected survey lost resources");
            group.moveRequested = false; debug("gather", 1); debug("step", 1); debug("step", 1); stage = 2;
        } else if (stage == 2 && group.evolution.phase.equals("BUILD")) {
            // Runs 30 units of offline time; the group must stay not awake and still hold at least
            // 8 timber.
            debug("offline", 30);
            if (ArmedMod.life.isAwake(group) || group.timber < 8) throw new IllegalStateException("Offline group failed to gather");
            debug("skip", 1); debug("build", 1); debug("step", 1);
            if (!group.status.equals("BUILDING")) throw new IllegalStateException("Debug build did not start");
            stage = 3;
        } else if (stage == 3 && group.status.equals("SETTLED")) {
            // A settled compact camp must show f_50484_ three positions along z from home and
            // f_50741_ one up and three along x.
            if (!group.compactCamp || !level.m_8055_(BlockPos.m_122022_(group.home).m_7918_(0, 0, 3)).m_60713_(Blocks.f_50484_) || !level.m_8055_(BlockPos.m_122022_(group.home).m_7918_(3, 1, 0)).m_60713_(Blocks.f_50741_)) throw new IllegalStateException("First-day shelter missing closed door/walls");
            debug("storage", 1); debug("step", 1);
            if (group.storage.journal.isEmpty()) throw new IllegalStateException("Cache missing");
            // Captures the tier between pause and step so that any advance while paused fails the
            // run.
            debug("pause", 1); int tier = group.tier; debug("step", 1);
            if (group.tier != tier) throw new IllegalStateException("Paused phase advanced");
            debug("resume", 1); debug("skip", 1); debug("grow", 1); debug("step", 1); stage = 4;
        } else if (stage == 4 && group.status.equals("SETTLED") && group.tier == 2) {
            debug("status", 1);
            // Empties the cache container before cancelling the group, and calls m_6596_ on any
            // block entity found there.
            BlockEntity cache = level.m_7702_(BlockPos.m_122022_(group.storage.pos));
            if (cache instanceof Container container) container.m_6211_();
            if (cache != null) cache.m_6596_();
            ArmedMod.life.adminCancel(group.id); stage = 5;
        } else if (stage == 5 && group.status.equals("REMOVED")) {
            // Starts a second one-person group at the original anchor with zero timber and stone;
            // its first step must choose surveying.
            ref.m_7678_(80, 100, 80, 0, 0); level.m_8615_(10000L);
            group = ArmedMod.life.group(ArmedMod.life.adminSpawn(ref, "mercenaries", 1));
            ArmedMod.life.reanchor(group, new BlockPos(80, 100, 80));
            group.timber = 0; group.stone = 0; debug("start", 1); debug("step", 1);
            if (!group.status.equals("SURVEYING")) throw new IllegalStateException("Evening did not prioritize empty-resource shelter");
            stage = 6;
        } else if (stage == 6 && group.evolution.phase.equals("BUILD")) {
            debug("step", 1); stage = 7;
        } else if (stage == 7 && group.status.equals("SETTLED")) {
            // The cast assumes the first member's entity is an ArmedNPC; that member is placed 8.5
            // along z from the home centre.
            ArmedMod.life.wake(group); ArmedNPC npc = (ArmedNPC) level.m_8791_(group.people.get(0).id);
            if (npc == null) throw new IllegalStateException("Shelter resident missing");
            BlockPos home = BlockPos.m_122022_(group.home); npc.m_7678_(home.m_123341_() + .5, home.m_123342_(), home.m_123343_() + 8.5, 0, 0);
            level.m_8615_(18000L); stage = 8;
        } else if (stage == 8) {
            ArmedNPC npc = (ArmedNPC) level.m_8791_(group.people.get(0).id);
            // Polls every tick until the member is within 2 by m_20238_ of the home centre and
            // reports action 9; a missing entity keeps waiting until the 3000-tick timeout.
            if (npc != null && npc.m_20238_(Vec3.m_82539_(BlockPos.m_122022_(group.home))) < 2 && npc.action() == 9) {
                level.m_8615_(6000L); ArmedMod.life.behavior(ref, npc, "patrol"); ArmedMod.life.idle(npc);
                if (npc.action() == 9) throw new IllegalStateException("Daytime jump did not resume routine");
                ArmedMod.life.adminCancel(group.id); stage = 9;
            }
        } else if (stage == 9 && group.status.equals("REMOVED")) {
            // Replays every saved state and reverses the m_8602_ calls from start before reporting
            // the pass.
            for (Map.Entry<BlockPos, BlockState> entry : original.entrySet()) level.m_7731_(entry.getKey(), entry.getValue(), 2);
            for (int x = 3; x <= 9; x++) for (int z = 3; z <= 6; z++) level.m_8602_(x, z, false);
            ArmedMod.LOG.info("SETTLEMENT_FLOW PASS resource starvation, actual group migration, resources before survey, rejected survey relocation, retained resources, build/cache/expansion, zero-resource dusk shelter, night door navigation, daytime jump and cleanup");
            return true;
        }
        // Stages 5 and 9 wait for a cancelled group to reach REMOVED, so scheduling is skipped
        // there; a branch that has just set stage to 5 or 9 skips it on that same tick.
        if (stage != 5 && stage != 9 && ticks % 20 == 0) ArmedMod.life.schedule(group);
        return false;
    }
}
