// Stand-in for Minecraft's LevelHeightAccessor (net.minecraft.world.level): the vertical build range.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int m_141928_();

    int m_141937_();

    default int m_151558_() { return m_141937_() + m_141928_(); }

    default boolean m_151562_(int y) { return y < m_141937_() || y >= m_151558_(); }

    default boolean m_151570_(BlockPos p) { return m_151562_(p.m_123342_()); }
}
