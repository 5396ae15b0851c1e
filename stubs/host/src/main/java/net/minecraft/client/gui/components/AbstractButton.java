// Stand-in for Minecraft's AbstractButton (net.minecraft.client.gui.components): a widget pressed by a click.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Paints a flat grey box with a border that is white while hovered or focused, plus a centred
 * label, where Minecraft draws the button from textures.
 */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void m_5691_();
    @Override public void onClick(double mx, double my) { m_5691_(); }

    @Override protected void m_87963_(GuiGraphics g, int mx, int my, float dt) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + f_93618_, y + f_93619_, m_198029_() ? 0xFFFFFFFF : 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, f_93623_ ? 0xFF6F6F6F : 0xFF3A3A3A);
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + f_93618_ / 2, y + (f_93619_ - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
