// Stand-in for Forge's FakePlayer (net.minecraftforge.common.util): a server player that no one plays; it cannot be hurt and hears nothing.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) { super(level.m_7654_(), level, name); }

    @Override public void m_213846_(Component message) {}
    @Override public void m_5661_(Component message, boolean actionBar) {}
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
