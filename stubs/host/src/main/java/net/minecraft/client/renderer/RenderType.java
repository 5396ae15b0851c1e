// Stand-in for Minecraft's RenderType (net.minecraft.client.renderer): which texture a buffer's faces are coloured from.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType SOLID = new RenderType(null);
    final ResourceLocation texture;

    private RenderType(ResourceLocation texture) { this.texture = texture; }

    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType(texture); }
    public static RenderType m_110451_() { return SOLID; }
}
