// Stand-in for Forge's EntityEvent: events about one entity.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;
    public EntityEvent(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }

    /** An entity moved into another chunk section; positions packed as SectionPos.asLong (x 22 bits <<42, z 22 bits <<20, y 20 bits). */
    public static class EnteringSection extends EntityEvent {
        private final long packedOldPos, packedNewPos;
        public EnteringSection(Entity entity, long packedOldPos, long packedNewPos) { super(entity); this.packedOldPos = packedOldPos; this.packedNewPos = packedNewPos; }
        public boolean didChunkChange() { return packedOldPos >> 42 != packedNewPos >> 42 || packedOldPos << 22 >> 42 != packedNewPos << 22 >> 42; }
    }
}
