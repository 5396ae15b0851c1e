// Stand-in for Minecraft's ChunkPos (net.minecraft.world.level): the coordinates of a 16x16 column.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }

    public ChunkPos(BlockPos p) { this(p.m_123341_() >> 4, p.m_123343_() >> 4); }

    public static long m_45589_(int x, int z) { return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32; }

    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }

    @Override public int hashCode() { return 1664525 * f_45578_ + 1013904223 ^ 1664525 * (f_45579_ ^ -559038737) + 1013904223; }

    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
