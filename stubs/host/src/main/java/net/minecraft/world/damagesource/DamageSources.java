// Stand-in for Minecraft's DamageSources (net.minecraft.world.damagesource): makes the damage sources of one level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;

public class DamageSources {
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob", mob); }
    public DamageSource m_269093_(Explosion explosion) { return new DamageSource("explosion", null); }
}
