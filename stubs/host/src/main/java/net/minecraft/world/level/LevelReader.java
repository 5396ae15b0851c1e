// Stand-in for Minecraft's LevelReader (net.minecraft.world.level): chunk presence, heights and biomes of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends CollisionGetter {
    boolean m_7232_(int chunkX, int chunkZ);

    ChunkAccess m_6325_(int chunkX, int chunkZ);

    /** The y above the top block of the column; the minimum build height when its chunk is not loaded. */
    int m_6924_(Heightmap.Types type, int x, int z);

    Holder<Biome> m_204166_(BlockPos pos);

    <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry);

    boolean m_5776_();

    default int m_5736_() { return 63; }

    @Deprecated default boolean m_46805_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
}
