// Stand-in for Minecraft's GroundPathNavigation (net.minecraft.world.entity.ai.navigation): walking navigation that can open doors.
package net.minecraft.world.entity.ai.navigation;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void m_26477_(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public boolean m_26576_() { return canOpenDoors; }

    /** A walker makes a new path only on the ground or in water, not in mid-air. */
    @Override protected boolean canUpdatePath() { return f_26494_.m_20096_() || f_26494_.m_20069_(); }

    /**
     * A best-first search over standable cells within the mob's follow range (at most 16 cells per block of it, the
     * real pathfinder's node budget): each step goes to a side cell, level, one up or up to three down, feet and head
     * free (a door counts as free for a mob that opens doors). It reaches when a cell is within accuracy (Manhattan) of
     * the target; else the path ends at the cell nearest the target, as the real one does.
     */
    @Override protected Path plan(BlockPos target, int accuracy) {
        BlockPos start = f_26494_.m_20183_(), best = start;
        double range = f_26494_.m_21133_(Attributes.f_22277_);
        Map<BlockPos, BlockPos> from = new HashMap<>(Map.of(start, start));
        PriorityQueue<BlockPos> open = new PriorityQueue<>(Comparator.comparingInt((BlockPos p) -> far(p, target)));
        for (open.add(start); !open.isEmpty() && from.size() <= range * 16; ) {
            BlockPos p = open.poll();
            if (far(p, target) < far(best, target)) best = p;
            if (far(p, target) <= accuracy) break;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = step(p.m_121945_(d));
                if (n != null && n.m_123331_(start) <= range * range && !from.containsKey(n)) { from.put(n, p); open.add(n); }
            }
        }
        LinkedList<BlockPos> nodes = new LinkedList<>();
        for (BlockPos p = best; !p.equals(start); p = from.get(p)) nodes.addFirst(p);
        nodes.addFirst(start);
        return new Path(nodes, target, far(best, target) <= accuracy);
    }

    private static int far(BlockPos a, BlockPos b) { return Math.abs(a.m_123341_() - b.m_123341_()) + Math.abs(a.m_123342_() - b.m_123342_()) + Math.abs(a.m_123343_() - b.m_123343_()); }

    /** Where a walk into column col stands: level, one up, or down up to three; null when nowhere or not loaded. */
    private BlockPos step(BlockPos col) {
        if (!f_26495_.m_46805_(col)) return null;
        if (stand(col)) return col;
        if (stand(col.m_7494_())) return col.m_7494_();
        for (int drop = 1; drop <= 3; drop++) if (stand(col.m_6625_(drop))) return col.m_6625_(drop);
        return null;
    }

    private boolean stand(BlockPos p) { return free(p) && free(p.m_7494_()) && !free(p.m_7495_()); }

    private boolean free(BlockPos p) {
        BlockState s = f_26495_.m_8055_(p);
        return s.m_60812_(f_26495_, p).m_83281_() || canOpenDoors && s.m_60734_() instanceof DoorBlock;
    }
}
