// Stand-in for Minecraft's SectionPos (net.minecraft.core): 16x16x16 chunk section coordinates.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }
    /** Vanilla packing: x 22 bits at 42, z 22 bits at 20, y 20 bits at 0. */
    public static long m_123209_(int x, int y, int z) { return (x & 0x3FFFFFL) << 42 | (z & 0x3FFFFFL) << 20 | (y & 0xFFFFFL); }
}
