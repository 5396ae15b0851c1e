// Stand-in for Minecraft's TraceableEntity (net.minecraft.world.entity): an entity that knows who made or threw it.
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity m_19749_();
}
