// Stand-in for Minecraft's GuiEventListener (net.minecraft.client.gui.components.events): mouse input of a GUI element.
package net.minecraft.client.gui.components.events;

/**
 * Mouse callbacks only; Minecraft's interface also has key and character ones.
 */
public interface GuiEventListener {
    default void m_94757_(double x, double y) {}
    default boolean m_6375_(double x, double y, int button) { return false; }
    default boolean m_6348_(double x, double y, int button) { return false; }
    default boolean m_7979_(double x, double y, int button, double dx, double dy) { return false; }
    default boolean m_6050_(double x, double y, double delta) { return false; }
    default boolean m_5953_(double x, double y) { return false; }
    void m_93692_(boolean focused);
    boolean m_93696_();
}
