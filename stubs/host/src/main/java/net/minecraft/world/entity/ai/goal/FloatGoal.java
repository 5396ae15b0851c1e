// Stand-in for Minecraft's FloatGoal (net.minecraft.world.entity.ai.goal): a mob in water keeps jumping to stay afloat.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) { this.mob = mob; m_7021_(EnumSet.of(Flag.JUMP)); }

    @Override public boolean m_8036_() { return mob.m_20069_(); }
    @Override public void m_8037_() { mob.m_21569_().m_24901_(); }
}
