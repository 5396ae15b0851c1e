// Stand-in for blaze3d's Lighting (com.mojang.blaze3d.platform): GUI light setups; the Java2D painter has no lighting.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_84930_() {}
    public static void m_84931_() {}
}
