// Stand-in for Minecraft's LookControl (net.minecraft.world.entity.ai.control): turns a mob to look at a point or an entity.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double x, y, z;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10F, 40F); }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { this.x = x; this.y = y; this.z = z; looking = true; }
    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), e.m_20188_(), e.m_20189_(), yMax, xMax); }

    /** The mob faces the point at once (no gradual head turn). */
    public void m_8128_() {
        if (!looking) return;
        looking = false;
        double dx = x - mob.m_20185_(), dy = y - mob.m_20188_(), dz = z - mob.m_20189_();
        if (dx * dx + dz * dz > 1.0E-7) mob.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90F);
        mob.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
