/*
 * Builds terrain fixtures around block (160, 160) and expects each Survey to pass or be rejected,
 * throwing IllegalStateException on the first mismatch. Each single-block fixture is written,
 * checked and then overwritten before the next. It then runs prepare and StructurePlans.populate
 * and requires planned entries below y 99 to be unchanged, logging once all checks pass.
 */
package nl.caltevel.armed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class TerrainSmoke {
    static void verify(ServerLevel level) {
        int cx = 160, cz = 160;
        // Chunks 8 to 11 span blocks 128 to 191, covering the 138 to 182 square the fixtures use.
        for (int x = 8; x <= 11; x++) for (int z = 8; z <= 11; z++) level.m_6325_(x, z);
        // A flat fill from y 94 to 124 whose block changes at y 100, so surfaces read 100 wherever
        // the lower block counts as ground.
        for (int x = -22; x <= 22; x++) for (int z = -22; z <= 22; z++)
            for (int y = 94; y <= 124; y++) level.m_7731_(new BlockPos(cx + x, y,
                    cz + z), (y < 100 ? Blocks.f_50062_ : Blocks.f_50016_).m_49966_(), 2);
        level.m_7731_(new BlockPos(cx, 100, cz), Blocks.f_50128_.m_49966_(), 2);
        level.m_7731_(new BlockPos(cx + 1, 100, cz),
                Blocks.f_50036_.m_49966_(), 2);
        check(level, cx, cz, true, "desert cactus/dead bush");

        level.m_7731_(new BlockPos(cx + 3, 100, cz), Blocks.f_50087_.m_49966_(), 2);
        check(level, cx, cz, false, "inventory");
        level.m_7731_(new BlockPos(cx + 3, 100, cz), Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(new BlockPos(cx + 3, 100, cz), Blocks.f_50076_.m_49966_(), 2);
        check(level, cx, cz, false, "player construction");
        level.m_7731_(new BlockPos(cx + 3, 100, cz), Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(new BlockPos(cx + 2, 100, cz), Blocks.f_49990_.m_49966_(), 2);
        check(level, cx, cz, false, "fluid");
        level.m_7731_(new BlockPos(cx + 2, 100, cz), Blocks.f_50016_.m_49966_(), 2);

        // Steps by floorDiv(x, 8): x = -22 tops out at 96 and x = 22 at 101, so surfaces span 97
        // to 102 with median 100, inside the 92 to 106 window.
        for (int x = -22; x <= 22; x++) for (int z = -22; z <= 22; z++) {
            int top = 99 + Math.floorDiv(x, 8);
            for (int y = 94; y <= 124; y++) level.m_7731_(new BlockPos(cx + x, y, cz + z),
                    (y <= top ? Blocks.f_50440_ : Blocks.f_50016_).m_49966_(), 2);
        }
        level.m_7731_(new BlockPos(cx + 4, 100, cz), Blocks.f_50125_.m_49966_(), 2);
        check(level, cx, cz, true, "moderate slopes/snow");
        // Stacks blocks from 100 to 107, well under the 120 clearance limit.
        for (int y = 100; y <= 106; y++) level.m_7731_(new BlockPos(cx, y, cz),
                Blocks.f_49999_.m_49966_(), 2);
        level.m_7731_(new BlockPos(cx, 107, cz), Blocks.f_50050_.m_49966_(), 2);
        check(level, cx, cz, true, "forest");

        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        BlockPos center = new BlockPos(cx, 100, cz);
        TerrainSite.prepare(level, plan, center);
        // Copies the plan before populate so foundation rows can be compared afterward.
        Map<BlockPos, BlockState> before = new HashMap<>(plan);
        StructurePlans.populate(plan, center, "checkpoint", 0);
        for (var entry : before.entrySet())
            if (entry.getKey().m_123342_() < 99 && !entry.getValue().equals(plan.get(entry.getKey())))
                throw new IllegalStateException("POI rotation moved terrain foundation");
        ArmedMod.LOG.info("ARMED_SMOKE terrain fixtures passed: desert, slope, forest, fluid/container/build rejection, unrotated foundations");
    }

    static void check(ServerLevel level, int x, int z, boolean expected, String what) {
        TerrainSite.Survey survey = new TerrainSite.Survey(level, x, z, 6, 8);
        int turns = 0;
        while (!survey.done) {
            survey.step(17);
            // 2025 columns at 17 per call need 120 calls, so a limit of 121 leaves one spare
            // before the loop counts as unbounded.
            if (++turns > 11 * 11) throw new IllegalStateException("Survey unbounded");
        }
        if (survey.rejection.isEmpty() != expected)
            throw new IllegalStateException("Terrain fixture " + what + " rejected=" + survey.rejection);
    }

    private TerrainSmoke() {}
}
