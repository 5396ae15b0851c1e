// Stand-in for Minecraft's PathNavigation (net.minecraft.world.entity.ai.navigation): walks a mob along a path, cell by cell (here one straight leg; GroundPathNavigation searches).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    protected double f_26497_;
    private int ticks, stuckCheckTick;
    private Vec3 stuckCheckPos = Vec3.f_82478_;

    public PathNavigation(Mob mob, Level level) { f_26494_ = mob; f_26495_ = level; }

    /** A path to the block, which says whether it reaches it (within accuracy blocks). None while no path can be made. */
    public Path m_7864_(BlockPos target, int accuracy) { return canUpdatePath() ? plan(target, accuracy) : null; }

    /** One straight leg that reaches. */
    protected Path plan(BlockPos target, int accuracy) { return new Path(target, true); }

    /** Whether a new path can be made now. */
    protected boolean canUpdatePath() { return true; }

    public boolean m_26519_(double x, double y, double z, double speed) { return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed); }

    public boolean m_5624_(Entity e, double speed) { return m_26536_(m_7864_(e.m_20183_(), 1), speed); }

    public boolean m_26536_(Path path, double speed) {
        if (path == null) { m_26573_(); return false; }
        if (f_26496_ == null) { stuckCheckTick = ticks; stuckCheckPos = f_26494_.m_20182_(); }
        f_26496_ = path; f_26497_ = speed;
        return true;
    }

    public boolean m_26571_() { return f_26496_ == null; }
    public void m_26573_() { f_26496_ = null; }

    /** Reaching a cell (within half a block across and a block up or down) moves on to the next; passing the last ends the walk, and so does no headway over 100 ticks. */
    public void m_7638_() {
        ticks++;
        if (f_26496_ == null) return;
        Vec3 p = f_26494_.m_20182_();
        for (BlockPos n = f_26496_.node(); n != null; n = f_26496_.node()) {
            double dx = n.m_123341_() + 0.5 - p.f_82479_, dz = n.m_123343_() + 0.5 - p.f_82481_;
            if (dx * dx + dz * dz >= 0.25 || Math.abs(n.m_123342_() - p.f_82480_) >= 1) break;
            f_26496_.advance();
        }
        BlockPos n = f_26496_.node();
        if (n == null) { m_26573_(); return; }
        if (ticks - stuckCheckTick >= 100) {
            if (p.m_82557_(stuckCheckPos) < 1) { m_26573_(); return; }
            stuckCheckTick = ticks; stuckCheckPos = p;
        }
        f_26494_.m_21566_().m_6849_(n.m_123341_() + 0.5, n.m_123342_(), n.m_123343_() + 0.5, f_26497_);
    }
}
