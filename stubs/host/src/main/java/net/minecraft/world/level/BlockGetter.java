// Stand-in for Minecraft's BlockGetter (net.minecraft.world.level): read access to blocks, and the block ray cast.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    BlockEntity m_7702_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** Walks the cells the ray crosses in order and returns the first face hit of a shape the context selects. */
    default BlockHitResult m_45547_(ClipContext c) {
        Vec3 a = c.m_45702_(), b = c.m_45693_();
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        int x = (int) Math.floor(a.f_82479_), y = (int) Math.floor(a.f_82480_), z = (int) Math.floor(a.f_82481_);
        int ex = (int) Math.floor(b.f_82479_), ey = (int) Math.floor(b.f_82480_), ez = (int) Math.floor(b.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? 2 : sx / dx, tdy = sy == 0 ? 2 : sy / dy, tdz = sz == 0 ? 2 : sz / dz;
        double tx = sx == 0 ? 2 : tdx * (sx > 0 ? 1 - (a.f_82479_ - x) : a.f_82479_ - x);
        double ty = sy == 0 ? 2 : tdy * (sy > 0 ? 1 - (a.f_82480_ - y) : a.f_82480_ - y);
        double tz = sz == 0 ? 2 : tdz * (sz > 0 ? 1 - (a.f_82481_ - z) : a.f_82481_ - z);
        while (true) {
            BlockPos p = new BlockPos(x, y, z);
            // When start and end are equal, the start cell is still tested and can be hit. Vanilla
            // returns the miss result without testing any block.
            BlockHitResult hit = c.m_45694_(m_8055_(p), this, p).m_83220_(a, b, p);
            if (hit != null) return hit;
            double m = Math.min(tx, Math.min(ty, tz));
            if (x == ex && y == ey && z == ez || m > 1) break;
            if (m == tx) { x += sx; tx += tdx; } else if (m == ty) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
        }
        return BlockHitResult.m_82426_(b, Direction.m_122372_((float) -dx, (float) -dy, (float) -dz), new BlockPos(ex, ey, ez));
    }
}
