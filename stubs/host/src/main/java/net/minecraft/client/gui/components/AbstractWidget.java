// Stand-in for Minecraft's AbstractWidget (net.minecraft.client.gui.components): a rectangle that paints and takes clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Records hover while painting and turns a left press inside its bounds into onClick, with no
 * click sound. Its position is fixed at construction, whereas Minecraft's widgets can be moved,
 * and release and drag only report whether the left button was used.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    protected int f_93618_, f_93619_;
    public boolean f_93623_ = true;
    private final int x, y;
    private final Component message;
    private boolean hovered, focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; f_93618_ = width; f_93619_ = height; this.message = message;
    }

    public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        hovered = mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
        m_87963_(g, mx, my, dt);
    }
    protected abstract void m_87963_(GuiGraphics g, int mx, int my, float dt);
    protected abstract void m_168797_(NarrationElementOutput output);
    protected void m_168802_(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, message); }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public Component m_6035_() { return message; }
    public boolean m_198029_() { return hovered || focused; }
    public void m_93692_(boolean focused) { this.focused = focused; }
    public boolean m_93696_() { return focused; }
    public boolean m_5953_(double mx, double my) { return f_93623_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_; }

    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0 || !m_5953_(mx, my)) return false;
        onClick(mx, my);
        return true;
    }
    public boolean m_6348_(double mx, double my, int button) { return button == 0; }
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return button == 0; }
    public void onClick(double mx, double my) {}
}
