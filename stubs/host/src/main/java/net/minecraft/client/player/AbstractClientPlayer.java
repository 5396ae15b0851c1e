// Stand-in for Minecraft's AbstractClientPlayer (net.minecraft.client.player): a player in a client level.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, BlockPos.f_121853_, 0F, profile); }
}
