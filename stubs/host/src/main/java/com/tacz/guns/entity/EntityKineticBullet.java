// Stand-in for TaCZ's EntityKineticBullet: the bullet a gun fires, a projectile owned by its shooter; here its flight is one ray, resolved at once.
package com.tacz.guns.entity;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE = Registry.m_122965_(BuiltInRegistries.f_256780_, new ResourceLocation("tacz", "bullet"), new EntityType<>(EntityKineticBullet::new, 0.125F, 0.125F));

    public EntityKineticBullet(EntityType<? extends EntityKineticBullet> type, Level level) { super(type, level); }

    /** A bullet from the shooter's eyes; the caller adds it to the level (the join may be refused) and then calls fly. */
    public EntityKineticBullet(LivingEntity shooter) { this(TYPE, shooter.m_9236_()); m_5602_(shooter); Vec3 eye = shooter.m_146892_(); m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_); }

    /** The nearest living entity the ray from the shooter enters within range, unless a block stands before it, is hurt (EntityHurtByGunEvent.Pre first). */
    public void fly(LivingEntity shooter, Vec3 dir, float damage) {
        Level level = m_9236_();
        Vec3 eye = m_20182_(), end = eye.m_82549_(dir);
        LivingEntity hit = null; Vec3 at = null;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, shooter.m_20191_().m_82369_(dir).m_82400_(1), e -> e != shooter && e.m_6084_() && !e.m_5833_())) {
            Optional<Vec3> c = e.m_20191_().m_82371_(eye, end);
            if (c.isPresent() && (at == null || eye.m_82557_(c.get()) < eye.m_82557_(at))) { hit = e; at = c.get(); }
        }
        if (hit == null || level.m_45547_(new ClipContext(eye, at, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter)).m_6662_() == HitResult.Type.BLOCK) return;
        EntityHurtByGunEvent.Pre event = new EntityHurtByGunEvent.Pre(hit, shooter, damage, LogicalSide.SERVER);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        hit.m_6469_(level.m_269111_().m_269333_(shooter), event.getBaseAmount());
        hit.f_19802_ = 0; // every bullet counts: no hurt cooldown between rounds
    }

    /** Spent: gone on its first tick. */
    @Override public void m_8119_() { super.m_8119_(); m_146870_(); }
}
