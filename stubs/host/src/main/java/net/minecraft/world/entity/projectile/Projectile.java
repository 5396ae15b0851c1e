// Stand-in for Minecraft's Projectile (net.minecraft.world.entity.projectile): a flying entity that remembers who shot it.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity implements TraceableEntity {
    private UUID owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) { this.owner = owner == null ? null : owner.m_20148_(); }

    @Override public Entity m_19749_() { return owner != null && m_9236_() instanceof ServerLevel l ? l.m_8791_(owner) : null; }

    /**
     * Only the owner is saved; Minecraft also stores LeftOwner and HasBeenShot.
     */
    @Override protected void m_7380_(CompoundTag tag) { if (owner != null) tag.m_128362_("Owner", owner); }

    @Override protected void m_7378_(CompoundTag tag) { owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null; }
}
