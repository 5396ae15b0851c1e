// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the client's player, mirroring its server player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
    private final Player server;

    public LocalPlayer(ClientLevel level, Player server) { super(level, server.m_36316_()); this.server = server; mirror(); }

    /** Takes the server player's position and rotation (called every client tick). */
    public void mirror() { m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_()); }
    @Override public boolean m_5833_() { return server.m_5833_(); }
    @Override public boolean m_7500_() { return server.m_7500_(); }
    @Override public void m_5661_(Component message, boolean actionBar) { Minecraft.m_91087_().chat(message); }
}
