// Stand-in for Minecraft's ChunkSource (net.minecraft.world.level.chunk): where a level gets its chunks.
package net.minecraft.world.level.chunk;


public abstract class ChunkSource {
    /** The chunk, made or reloaded when load is true; null when it is not loaded and load is false. */
    public abstract ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load);

    public LevelChunk m_7131_(int x, int z) { return (LevelChunk) m_7587_(x, z, ChunkStatus.f_62326_, false); }

    public boolean m_5563_(int x, int z) { return m_7131_(x, z) != null; }
}
