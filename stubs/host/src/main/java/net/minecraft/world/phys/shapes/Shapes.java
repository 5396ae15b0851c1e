// Stand-in for Minecraft's Shapes (net.minecraft.world.phys.shapes): shape factories and unions.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/**
 * Unions here append both box lists as they are, overlaps included, where Minecraft merges shapes
 * into a voxel grid.
 */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}
    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    /** Like the real host: a min above its max is refused; a box with no volume is the empty shape. */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return m_83064_(new AABB(x1, y1, z1, x2, y2, z2));
    }
    public static VoxelShape m_83064_(AABB b) {
        if (b.f_82291_ - b.f_82288_ < 1.0E-7 || b.f_82292_ - b.f_82289_ < 1.0E-7 || b.f_82293_ - b.f_82290_ < 1.0E-7) return EMPTY;
        return new VoxelShape(List.of(b));
    }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        if (a.m_83281_()) return b;
        if (b.m_83281_()) return a;
        List<AABB> all = new ArrayList<>(a.m_83299_());
        all.addAll(b.m_83299_());
        return new VoxelShape(all);
    }
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... others) {
        VoxelShape r = first; for (VoxelShape s : others) r = m_83110_(r, s); return r;
    }

    public interface DoubleLineConsumer {
        void m_83161_(double x1, double y1, double z1, double x2, double y2, double z2);
    }
}
