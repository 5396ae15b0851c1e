// Stand-in for Minecraft's Mth (net.minecraft.util): small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static float m_14031_(float a) { return (float) Math.sin(a); }
}
