// Stand-in for Minecraft's AABB (net.minecraft.world.phys): an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
    }
    public AABB(BlockPos p) { this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1); }
    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }

    public AABB m_82377_(double x, double y, double z) { return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z); }
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }
    public AABB m_82386_(double x, double y, double z) { return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z); }
    /** expandTowards: the box stretched along the vector (covers every position of a move by it). */
    public AABB m_82369_(Vec3 v) {
        double x = v.f_82479_, y = v.f_82480_, z = v.f_82481_;
        return new AABB(f_82288_ + Math.min(0, x), f_82289_ + Math.min(0, y), f_82290_ + Math.min(0, z), f_82291_ + Math.max(0, x), f_82292_ + Math.max(0, y), f_82293_ + Math.max(0, z));
    }
    public AABB m_82367_(AABB o) { return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_), Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_)); }
    public boolean m_82381_(AABB o) { return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_ && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_; }
    public boolean m_82390_(Vec3 v) { return v.f_82479_ >= f_82288_ && v.f_82479_ < f_82291_ && v.f_82480_ >= f_82289_ && v.f_82480_ < f_82292_ && v.f_82481_ >= f_82290_ && v.f_82481_ < f_82293_; }


    /** Where the segment from -> to first enters the box, if it does. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) { double[] t = enter(from, to); return t == null ? Optional.empty() : Optional.of(from.m_82549_(to.m_82546_(from).m_82490_(t[0]))); }

    /** The nearest entry of the segment into any of the boxes (offset by pos), as a block hit on the face entered; null when none is hit. */
    public static BlockHitResult m_82342_(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] best = null;
        for (AABB b : boxes) { double[] t = b.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).enter(from, to); if (t != null && (best == null || t[0] < best[0])) best = t; }
        if (best == null) return null;
        Vec3 d = to.m_82546_(from);
        double along = best[1] == 0 ? d.f_82479_ : best[1] == 1 ? d.f_82480_ : d.f_82481_;
        Direction face = Direction.values()[(int) best[1] == 0 ? 4 : (int) best[1] == 1 ? 0 : 2];
        return new BlockHitResult(from.m_82549_(d.m_82490_(best[0])), along > 0 ? face : face.m_122424_(), pos, false);
    }

    /** Slab test: {segment parameter in [0,1] where it enters the box, axis entered through (0 x, 1 y, 2 z)}, or null. */
    private double[] enter(Vec3 from, Vec3 to) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        double[] lo = {f_82288_, f_82289_, f_82290_}, hi = {f_82291_, f_82292_, f_82293_};
        double tMin = 0, tMax = 1, axis = 0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) { if (o[i] < lo[i] || o[i] > hi[i]) return null; continue; }
            double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
            if (Math.min(a, b) > tMin) { tMin = Math.min(a, b); axis = i; }
            tMax = Math.min(tMax, Math.max(a, b));
            if (tMin > tMax) return null;
        }
        return new double[]{tMin, axis};
    }
}
