// Stand-in for Minecraft's MoveControl (net.minecraft.world.entity.ai.control): steps a mob toward the position wanted this tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob f_24974_;
    private double wantedX, wantedY, wantedZ, speed;
    private boolean wanted;

    public MoveControl(Mob mob) { f_24974_ = mob; }

    /** The mob moves toward the point on the next tick, at the speed modifier times its movement speed (blocks per tick). */
    public void m_6849_(double x, double y, double z, double speed) { wantedX = x; wantedY = y; wantedZ = z; this.speed = speed; wanted = true; }

    /** One straight step, facing the way it goes; it jumps when a block stops it or the point is a step up close by. */
    public void m_8126_() {
        if (!wanted) return;
        wanted = false;
        Mob mob = f_24974_;
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_(), dy = wantedY - mob.m_20186_(), dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0E-4) return;
        double step = Math.min(dist, speed * mob.m_21133_(Attributes.f_22279_));
        mob.m_20256_(new Vec3(dx / dist * step, mob.m_20184_().f_82480_, dz / dist * step));
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
        if (mob.m_20096_() && (mob.f_19862_ && stepAhead(dx / dist, dz / dist) || dy > 0.6 && dist < Math.max(1, mob.m_20205_()))) mob.m_21569_().m_24901_();
    }

    /** The block just ahead can be jumped onto: the two cells above it and the cell over the mob's head are free. */
    private boolean stepAhead(double ux, double uz) {
        double reach = f_24974_.m_20205_() / 2 + 0.5;
        BlockPos front = BlockPos.m_274561_(f_24974_.m_20185_() + ux * reach, f_24974_.m_20186_() + 0.5, f_24974_.m_20189_() + uz * reach);
        return free(front.m_7494_()) && free(front.m_6630_(2)) && free(f_24974_.m_20183_().m_6630_(2));
    }

    private boolean free(BlockPos p) { return f_24974_.m_9236_().m_8055_(p).m_60812_(f_24974_.m_9236_(), p).m_83281_(); }
}
