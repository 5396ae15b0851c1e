/*
 * Defines a SimpleChannel on which the client sends Action messages and the server replies with
 * Snapshot and Progress JSON. Message ids are 0 for Action, 1 for Snapshot and 2 for Progress,
 * each fixed to one direction. Handlers defer their work with enqueueWork, and client handlers run
 * only on Dist.CLIENT. init must register all three before any send.
 */
package nl.caltevel.armed;

import com.google.gson.JsonParser;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import nl.caltevel.armed.client.ContractScreen;
import nl.caltevel.armed.client.MissionClient;

public final class Network {
    /**
     * The protocol version is "1", and both client and server accept only a peer reporting "1".
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("caltevel_armed_npcs", "contracts"), () -> "1", v -> "1".equals(v), v -> "1".equals(v));
    public record Action(String action, String value) {}
    public record Progress(String json) {}
    public static void progress(ServerPlayer p, String json) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Progress(json)); }
    public record Snapshot(String json, boolean open) {}
    public static void init() {
        // JSON is capped at 32767 characters on both write and read; the client parses it as a
        // JSON object before handing it to MissionClient.
        CHANNEL.registerMessage(2, Progress.class, (m, b) -> b.m_130072_(m.json, 32767),
                b -> new Progress(b.m_130136_(32767)), (m, ctx) -> {
                    var c = ctx.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                            () -> MissionClient.receive(JsonParser.parseString(m.json).getAsJsonObject())));
                    c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Action is limited to 32 characters and value to 128. Work runs only with a sender and a
        // service. A "life_" action with a null life falls through to the bench_ check and then to
        // service.action.
        CHANNEL.registerMessage(0, Action.class, (m, b) -> { b.m_130072_(m.action, 32); b.m_130072_(m.value, 128); },
                b -> new Action(b.m_130136_(32), b.m_130136_(128)), (m, ctx) -> {
            var c = ctx.get();
            c.enqueueWork(() -> { if (c.getSender() != null && ArmedMod.service != null) {
                if (m.action.startsWith("life_") && ArmedMod.life != null)
                    ArmedMod.life.action(c.getSender(), m.action, m.value);
                else if (m.action.startsWith("bench_")) WeaponBench.action(c.getSender(), m.action, m.value);
                else ArmedMod.service.action(c.getSender(), m.action, m.value);
            } });
            c.setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Snapshot allows up to 65536 characters plus the open flag, which ContractScreen receives
        // along with the JSON.
        CHANNEL.registerMessage(1, Snapshot.class, (m, b) -> { b.m_130072_(m.json, 65536); b.writeBoolean(m.open); },
                b -> new Snapshot(b.m_130136_(65536), b.readBoolean()), (m, ctx) -> {
            var c = ctx.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> ContractScreen.receive(m.json, m.open)));
            c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
    /**
     * Client-side entry point that the server handler above routes by prefix.
     */
    public static void action(String action, String value) { CHANNEL.sendToServer(new Action(action, value)); }
    public static void send(ServerPlayer p, String json, boolean open) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Snapshot(json, open)); }
}
