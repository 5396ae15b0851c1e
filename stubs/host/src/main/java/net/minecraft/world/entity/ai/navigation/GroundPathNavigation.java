// Stand-in for Minecraft's GroundPathNavigation (net.minecraft.world.entity.ai.navigation): walking navigation that can open doors.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void m_26477_(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public boolean m_26576_() { return canOpenDoors; }

    /** A walker makes a new path only on the ground or in water, not in mid-air. */
    @Override protected boolean canUpdatePath() { return f_26494_.m_20096_() || f_26494_.m_20069_(); }

    /**
     * Walks the straight line column by column: the floor may rise one block or fall up to three, and feet and head
     * must be free (a door counts as free for a mob that opens doors). It reaches when it ends within accuracy of the target.
     */
    @Override protected boolean reaches(BlockPos target, int accuracy) {
        Vec3 from = f_26494_.m_20182_();
        double dx = target.m_123341_() + 0.5 - from.f_82479_, dz = target.m_123343_() + 0.5 - from.f_82481_;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dz * dz) * 2), y = f_26494_.m_146904_();
        for (int i = 1; i <= steps; i++) {
            BlockPos col = BlockPos.m_274561_(from.f_82479_ + dx * i / steps, y, from.f_82481_ + dz * i / steps);
            if (!f_26495_.m_46805_(col)) return false;
            int drop = 0;
            if (!stand(col)) {
                if (stand(col.m_7494_())) drop = -1;
                else for (drop = 1; drop <= 3 && !stand(col.m_6625_(drop)); drop++);
                if (drop > 3) return false;
            }
            y -= drop;
        }
        return Math.abs(y - target.m_123342_()) <= accuracy;
    }

    private boolean stand(BlockPos p) { return free(p) && free(p.m_7494_()) && !free(p.m_7495_()); }

    private boolean free(BlockPos p) {
        BlockState s = f_26495_.m_8055_(p);
        return s.m_60812_(f_26495_, p).m_83281_() || canOpenDoors && s.m_60734_() instanceof DoorBlock;
    }
}
