// Stand-in for TaCZ's EntityHurtByGunEvent: a bullet is about to hurt an entity (Pre: cancel it or change its damage).
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/**
 * Carries only target, attacker, base damage and side; TaCZ's event also carries the bullet, the
 * gun id and headshot data.
 */
public class EntityHurtByGunEvent extends Event {
    protected final Entity hurtEntity; protected final LivingEntity attacker;
    protected float baseAmount; protected final LogicalSide logicalSide;
    protected EntityHurtByGunEvent(Entity hurtEntity, LivingEntity attacker, float baseAmount, LogicalSide logicalSide) {
        this.hurtEntity = hurtEntity; this.attacker = attacker; this.baseAmount = baseAmount; this.logicalSide = logicalSide;
    }
    public Entity getHurtEntity() { return hurtEntity; }
    public LivingEntity getAttacker() { return attacker; }
    public float getBaseAmount() { return baseAmount; }
    public LogicalSide getLogicalSide() { return logicalSide; }

    @Cancelable
    public static class Pre extends EntityHurtByGunEvent {
        public Pre(Entity hurtEntity, LivingEntity attacker, float baseAmount, LogicalSide logicalSide) { super(hurtEntity, attacker, baseAmount, logicalSide); }
        public void setBaseAmount(float baseAmount) { this.baseAmount = baseAmount; }
    }
}
