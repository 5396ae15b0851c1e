// Stand-in for Minecraft's DamageSource (net.minecraft.world.damagesource): the kind of a hit and who dealt it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity entity;

    /** Plumbing: the real one takes a damage-type holder and a direct and a causing entity; here the type is its message id. */
    public DamageSource(String msgId, Entity entity) { this.msgId = msgId; this.entity = entity; }

    public String m_19385_() { return msgId; }
    public Entity m_7639_() { return entity; }
    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
