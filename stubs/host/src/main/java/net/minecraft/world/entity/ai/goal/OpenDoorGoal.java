// Stand-in for Minecraft's OpenDoorGoal (net.minecraft.world.entity.ai.goal): opens a door in the way and, if asked, closes it once through.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends DoorInteractGoal {
    private final boolean closeDoor;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) { super(mob); this.closeDoor = closeDoor; }

    @Override public boolean m_8045_() { return closeDoor && forgetTime > 0 && super.m_8045_(); }
    @Override public void m_8056_() { super.m_8056_(); forgetTime = 20; m_25195_(true); }
    @Override public void m_8041_() { m_25195_(false); }
    @Override public void m_8037_() { forgetTime--; super.m_8037_(); }
}
