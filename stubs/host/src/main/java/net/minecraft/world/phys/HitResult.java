// Stand-in for Minecraft's HitResult (net.minecraft.world.phys): what a ray hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 f_82445_;
    protected HitResult(Vec3 location) { f_82445_ = location; }
    public abstract Type m_6662_();

    public enum Type { MISS, BLOCK, ENTITY }
}
