// Stand-in for Minecraft's DoorInteractGoal (net.minecraft.world.entity.ai.goal): notices a door in a walking mob's way and when it is past it.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class DoorInteractGoal extends Goal {
    protected Mob f_25189_;
    protected BlockPos f_25190_ = BlockPos.f_121853_;
    private boolean passed;
    private float doorDx, doorDz;

    public DoorInteractGoal(Mob mob) { f_25189_ = mob; }

    protected void m_25195_(boolean open) {
        BlockState s = f_25189_.m_9236_().m_8055_(f_25190_);
        if (s.m_60734_() instanceof DoorBlock door) door.m_153165_(f_25189_, f_25189_.m_9236_(), s, f_25190_, open);
    }

    /** A door-opening mob on the move with a door in its own cell or the next one ahead (feet or head height). */
    @Override public boolean m_8036_() {
        if (!(f_25189_.m_21573_() instanceof GroundPathNavigation nav) || !nav.m_26576_() || nav.m_26571_()) return false;
        BlockPos feet = f_25189_.m_20183_();
        for (BlockPos p : new BlockPos[] {feet, feet.m_121945_(f_25189_.m_6350_())})
            for (int up = 0; up < 2; up++)
                if (f_25189_.m_9236_().m_8055_(p.m_6630_(up)).m_60734_() instanceof DoorBlock) { f_25190_ = p.m_6630_(up); return true; }
        return false;
    }

    @Override public boolean m_8045_() { return !passed; }

    @Override public void m_8056_() {
        passed = false;
        doorDx = (float) (f_25190_.m_123341_() + 0.5 - f_25189_.m_20185_());
        doorDz = (float) (f_25190_.m_123343_() + 0.5 - f_25189_.m_20189_());
    }

    @Override public void m_8037_() {
        float dx = (float) (f_25190_.m_123341_() + 0.5 - f_25189_.m_20185_()), dz = (float) (f_25190_.m_123343_() + 0.5 - f_25189_.m_20189_());
        if (doorDx * dx + doorDz * dz < 0) passed = true;
    }
}
