// Stand-in for Minecraft's CollisionGetter (net.minecraft.world.level): box-against-block collision queries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface CollisionGetter extends BlockGetter {
    net.minecraft.world.level.border.WorldBorder m_6857_();

    /** True when no block collision box overlaps the box (entities never block here). */
    default boolean m_45756_(Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.f_82288_ - 1e-7), x1 = (int) Math.floor(box.f_82291_ + 1e-7);
        int y0 = Math.max(m_141937_(), (int) Math.floor(box.f_82289_ - 1e-7) - 1), y1 = Math.min(m_151558_() - 1, (int) Math.floor(box.f_82292_ + 1e-7));
        int z0 = (int) Math.floor(box.f_82290_ - 1e-7), z1 = (int) Math.floor(box.f_82293_ + 1e-7);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos p = new BlockPos(x, y, z);
            for (AABB b : m_8055_(p).m_60812_(this, p).m_83299_())
                if (b.f_82288_ + x < box.f_82291_ && b.f_82291_ + x > box.f_82288_ && b.f_82289_ + y < box.f_82292_ && b.f_82292_ + y > box.f_82289_
                        && b.f_82290_ + z < box.f_82293_ && b.f_82293_ + z > box.f_82290_) return false;
        }
        // The world border is not checked either. Vanilla's noCollision also tests the border when
        // the entity is not null.
        return true;
    }
}
