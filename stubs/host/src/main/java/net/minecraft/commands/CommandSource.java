// Stand-in for Minecraft's CommandSource (net.minecraft.commands): where command feedback goes (a player, the server console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void m_213846_(Component message);
    default boolean m_6999_() { return true; }
    default boolean m_7028_() { return true; }
}
