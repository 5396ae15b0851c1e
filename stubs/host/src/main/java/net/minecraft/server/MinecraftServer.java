// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): the server with its levels, players, commands, tasks and tick.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements CommandSource, Executor {
    private final Path worldDir;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private volatile boolean running = true;
    /** Plumbing: on a hybrid server, the Bukkit side's view of a player (what ServerPlayer.getBukkitEntity answers); null on standalone Forge. */
    public java.util.function.Function<ServerPlayer, Object> bukkit;

    /** Plumbing: a server whose world folder is worldDir, with one flat overworld. */
    public MinecraftServer(Path worldDir, boolean dedicated) {
        this.worldDir = worldDir;
        this.dedicated = dedicated;
        try { Files.createDirectories(worldDir); } catch (IOException e) { throw new UncheckedIOException(e); }
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        m_129783_().m_7726_().m_201698_(() -> true, false); // the spawn area is loaded before anyone logs in
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public PlayerList m_6846_() { return players; }

    public boolean m_6982_() { return dedicated; }

    public Commands m_129892_() { return commands; }

    public int m_129921_() { return tickCount; }

    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()).normalize(); }

    public int m_129944_(GameProfile profile) { return players.m_11303_(profile) ? 4 : 0; }

    /** Console output. */
    @Override public void m_213846_(Component message) { System.out.println(message.getString()); }

    /** Asks the server to stop; the launcher sees isRunning() turn false. */
    public void m_7570_(boolean waitForShutdown) { running = false; }

    /** Plumbing: false once halted. */
    public boolean isRunning() { return running; }

    /** Queues the task for the main thread (safe from any thread); it runs at the start of the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Plumbing: one server tick. */
    public void tickServer() {
        tickCount++;
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        BooleanSupplier haveTime = () -> true;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        for (ServerLevel level : levels.values()) level.m_8793_(haveTime);
        for (ServerPlayer p : List.copyOf(players.m_11314_())) {
            if (p.m_213877_()) continue;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            p.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    /** Plumbing: saves the players and the changed chunks; called by the launcher after the stopping event. */
    public void stopServer() {
        running = false;
        for (ServerPlayer p : List.copyOf(players.m_11314_())) players.m_6765_(p);
        try { for (ServerLevel l : levels.values()) l.m_7726_().save(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
