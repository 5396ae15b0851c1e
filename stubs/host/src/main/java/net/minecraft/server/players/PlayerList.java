// Stand-in for Minecraft's PlayerList (net.minecraft.server.players): the online players and the operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Keeps the online players in join order and operators as a bare UUID set, without Minecraft's
 * permission levels or ops file. Saving writes text, where Minecraft writes compressed NBT to
 * playerdata/<uuid>.dat.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Plumbing: puts a logging-in player on the list and into its level. */
    public void join(ServerPlayer player) {
        players.add(player);
        player.m_284548_().m_8834_(player);
    }

    public void m_11286_(ServerPlayer player) {
        m_6765_(player);
        player.m_284548_().removePlayerImmediately(player);
        players.remove(player);
    }

    /** Writes the player's data as SNBT text to playerdata/<uuid>.snbt in the world folder. */
    public void m_6765_(ServerPlayer player) {
        try {
            Path dir = Files.createDirectories(server.m_129843_(LevelResource.f_78182_).resolve("playerdata"));
            Files.writeString(dir.resolve(player.m_20148_() + ".snbt"), player.m_20240_(new CompoundTag()).toString());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }

    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }
}
