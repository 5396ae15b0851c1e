// Stand-in for Forge's ChunkEvent (net.minecraftforge.event.level): a chunk of a level; Load is posted as a chunk loads.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.eventbus.api.Event;

public class ChunkEvent extends Event {
    private final ChunkAccess chunk; private final LevelAccessor level;
    public ChunkEvent(ChunkAccess chunk) { this.chunk = chunk; level = chunk.getWorldForge(); }
    public ChunkAccess getChunk() { return chunk; }
    public LevelAccessor getLevel() { return level; }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;
        public Load(ChunkAccess chunk, boolean newChunk) { super(chunk); this.newChunk = newChunk; }
        /** True when the chunk was just generated, false when it was read back. */
        public boolean isNewChunk() { return newChunk; }
    }
}
