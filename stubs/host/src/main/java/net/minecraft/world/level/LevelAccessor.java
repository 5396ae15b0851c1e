// Stand-in for Minecraft's LevelAccessor (net.minecraft.world.level): a level as block logic sees it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

public interface LevelAccessor extends LevelReader, EntityGetter, LevelWriter {
    MinecraftServer m_7654_();

    void m_46796_(int type, BlockPos pos, int data);
}
