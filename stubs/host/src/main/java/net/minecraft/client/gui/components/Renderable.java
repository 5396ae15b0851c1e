// Stand-in for Minecraft's Renderable (net.minecraft.client.gui.components): something a screen paints each frame.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick);
}
