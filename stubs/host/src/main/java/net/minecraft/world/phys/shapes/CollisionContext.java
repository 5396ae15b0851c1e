// Stand-in for Minecraft's CollisionContext (net.minecraft.world.phys.shapes): who asks for a collision shape (no block here looks at it).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext m_82749_() { return EMPTY; }
    static CollisionContext m_82750_(Entity e) { return EMPTY; }
}
