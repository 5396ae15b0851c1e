// Stand-in for Minecraft's ChunkAccess (net.minecraft.world.level.chunk): a 16x16 column of blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_;
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos) { f_187604_ = pos; }

    public ChunkPos m_7697_() { return f_187604_; }

    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }

    public boolean m_6344_() { return unsaved; }

    /** Forge: the level the chunk belongs to, or null. */
    public LevelAccessor getWorldForge() { return null; }

    /** The y of the top block of local column (x, z) that the type counts, or the minimum build height - 1. */
    public abstract int m_5885_(Heightmap.Types type, int x, int z);
}
