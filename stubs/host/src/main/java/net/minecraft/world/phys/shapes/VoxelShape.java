// Stand-in for Minecraft's VoxelShape (net.minecraft.world.phys.shapes): a block shape as a union of boxes (block-local units).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }
    public List<AABB> m_83299_() { return boxes; }
    public void m_83286_(Shapes.DoubleLineConsumer c) { for (AABB b : boxes) c.m_83161_(b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_); }
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB r = boxes.get(0); for (AABB b : boxes) r = r.m_82367_(b); return r;
    }
    public VoxelShape m_83296_() { return this; }

    /** The first hit of the segment from -> to on this shape placed at pos; null when it misses. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 d = to.m_82546_(from);
        if (d.m_82556_() < 1.0E-7) return null;
        Vec3 local = from.m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        for (AABB b : boxes) if (b.m_82390_(local)) return new BlockHitResult(from, net.minecraft.core.Direction.m_122372_((float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_122424_(), pos, true);
        return AABB.m_82342_(boxes, from, to, pos);
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
