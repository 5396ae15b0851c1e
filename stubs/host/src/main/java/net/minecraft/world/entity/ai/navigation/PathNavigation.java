// Stand-in for Minecraft's PathNavigation (net.minecraft.world.entity.ai.navigation): walks a mob in a straight line to a target (no path search).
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
    private double targetX, targetY, targetZ;
    private int ticks, stuckCheckTick;
    private Vec3 stuckCheckPos = Vec3.f_82478_;

    public PathNavigation(Mob mob, Level level) { f_26494_ = mob; f_26495_ = level; }

    /** A one-leg path to the block; it says whether the navigation's search can reach it (within accuracy blocks). None while no path can be made. */
    public Path m_7864_(BlockPos target, int accuracy) { return canUpdatePath() ? new Path(target, reaches(target, accuracy)) : null; }

    protected boolean reaches(BlockPos target, int accuracy) { return true; }

    /** Whether a new path can be made now. */
    protected boolean canUpdatePath() { return true; }

    public boolean m_26519_(double x, double y, double z, double speed) { return canUpdatePath() ? go(new Path(BlockPos.m_274561_(x, y, z), true), x, y, z, speed) : m_26536_(null, speed); }

    public boolean m_5624_(Entity e, double speed) { return canUpdatePath() ? go(new Path(e.m_20183_(), true), e.m_20185_(), e.m_20186_(), e.m_20189_(), speed) : m_26536_(null, speed); }

    public boolean m_26536_(Path path, double speed) {
        if (path == null) { m_26573_(); return false; }
        BlockPos t = path.m_77406_();
        return go(path, t.m_123341_() + 0.5, t.m_123342_(), t.m_123343_() + 0.5, speed);
    }

    private boolean go(Path path, double x, double y, double z, double speed) {
        if (f_26496_ == null) { stuckCheckTick = ticks; stuckCheckPos = f_26494_.m_20182_(); }
        f_26496_ = path; f_26497_ = speed; targetX = x; targetY = y; targetZ = z;
        return true;
    }

    public boolean m_26571_() { return f_26496_ == null; }
    public void m_26573_() { f_26496_ = null; }

    /** Arrival (within half a block across and a block up or down) ends the walk, and so does no headway over 100 ticks. */
    public void m_7638_() {
        ticks++;
        if (f_26496_ == null) return;
        Vec3 p = f_26494_.m_20182_();
        double dx = targetX - p.f_82479_, dz = targetZ - p.f_82481_;
        if (dx * dx + dz * dz < 0.25 && Math.abs(targetY - p.f_82480_) < 1) { m_26573_(); return; }
        if (ticks - stuckCheckTick >= 100) {
            if (p.m_82557_(stuckCheckPos) < 1) { m_26573_(); return; }
            stuckCheckTick = ticks; stuckCheckPos = p;
        }
        f_26494_.m_21566_().m_6849_(targetX, targetY, targetZ, f_26497_);
    }
}
