// Stand-in for Minecraft's TitleScreen (net.minecraft.client.gui.screens): the screen a client starts on.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.m_237113_("Title screen")); }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        m_280273_(g);
        g.m_280137_(f_96547_, "MINECRAFT 1.20.1", f_96543_ / 2, f_96544_ / 4, 0xFFFFFFFF);
        super.m_88315_(g, mx, my, dt);
    }
}
