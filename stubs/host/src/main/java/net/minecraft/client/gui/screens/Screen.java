// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screens): widgets, mouse dispatch to them, and painting.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Only mouse events are dispatched to children; Minecraft's screen also routes keyboard input and
 * narration, which are absent here.
 */
public abstract class Screen implements GuiEventListener, Renderable {
    public int f_96543_, f_96544_;
    protected Font f_96547_;
    private Minecraft minecraft;
    private final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging, focusedSelf;

    protected Screen(Component title) { this.title = title; }

    /** Opens the screen at the given GUI size (Minecraft.setScreen calls it). */
    public void init(Minecraft mc, int width, int height) {
        minecraft = mc; f_96547_ = mc.f_91062_; f_96543_ = width; f_96544_ = height;
        m_169413_();
        m_7856_();
    }
    protected void m_7856_() {}
    public Component m_96636_() { return title; }

    public void m_88315_(GuiGraphics g, int mx, int my, float dt) { for (Renderable r : renderables) r.m_88315_(g, mx, my, dt); }
    /**
     * Without a level this fills one flat colour, where Minecraft tiles its dirt background
     * texture.
     */
    public void m_280273_(GuiGraphics g) {
        if (minecraft.f_91073_ != null) g.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
        else g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF2E241C);
    }
    public boolean m_7043_() { return true; }
    public void m_7379_() { minecraft.m_91152_(null); }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget); children.add(widget);
        return widget;
    }
    protected void m_169413_() { renderables.clear(); children.clear(); }
    public List<? extends GuiEventListener> m_6702_() { return children; }

    // Mouse dispatch: a click goes to the first child that takes it (it becomes focused); release and wheel
    // go to the child under the pointer; a drag goes to the focused child while the left button is held.
    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener l : children) if (l.m_6375_(x, y, button)) {
            if (focused != null) focused.m_93692_(false);
            focused = l; l.m_93692_(true);
            if (button == 0) dragging = true;
            return true;
        }
        return false;
    }
    public boolean m_6348_(double x, double y, int button) {
        dragging = false;
        GuiEventListener l = childAt(x, y);
        return l != null && l.m_6348_(x, y, button);
    }
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.m_7979_(x, y, button, dx, dy);
    }
    public boolean m_6050_(double x, double y, double delta) {
        GuiEventListener l = childAt(x, y);
        return l != null && l.m_6050_(x, y, delta);
    }
    private GuiEventListener childAt(double x, double y) {
        for (GuiEventListener l : children) if (l.m_5953_(x, y)) return l;
        return null;
    }
    public void m_93692_(boolean focused) { focusedSelf = focused; }
    public boolean m_93696_() { return focusedSelf; }
}
