// Stand-in for Minecraft's ItemInHandRenderer (net.minecraft.client.renderer): held-item rendering; paints nothing.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {}
