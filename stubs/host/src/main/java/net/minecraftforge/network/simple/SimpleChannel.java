// Stand-in for Forge's SimpleChannel: messages encoded into a FriendlyByteBuf and decoded and handled on the other side in the same JVM.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** Plumbing: the server-side player of the in-JVM client (set by the client stand-in); null when none. */
    public static Supplier<ServerPlayer> localPlayer = () -> null;
    /** Plumbing: the player sendToServer sends as, set by the launcher's packet line; null: the in-JVM client's own. */
    public static Supplier<ServerPlayer> sender = null;
    /** Plumbing: the far end of a dedicated server's connection, given each message a player is sent as its client decodes it (tests listen here). */
    public static BiConsumer<ServerPlayer, Object> remote = (p, m) -> {};

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();
    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (messages.values().stream().anyMatch(m -> m.index == index)) throw new IllegalArgumentException("Duplicate discriminator " + index + " on channel " + name);
        messages.put(type, new Message<>(index, encoder, decoder, handler));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players()) {
            FriendlyByteBuf buf = encode(message);
            if (FMLEnvironment.dist == Dist.CLIENT && p != null && p == localPlayer.get()) handle(message, buf, new NetworkEvent.Context(null));
            else remote.accept(p, message(message).decoder.apply(buf));
        }
    }

    public <M> void sendToServer(M message) { handle(message, encode(message), new NetworkEvent.Context((sender != null ? sender : localPlayer).get())); }

    @SuppressWarnings("unchecked")
    private <M> Message<M> message(M message) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        return m;
    }
    private <M> FriendlyByteBuf encode(M message) { FriendlyByteBuf buf = new FriendlyByteBuf(); message(message).encoder.accept(message, buf); return buf; }
    private <M> void handle(M message, FriendlyByteBuf buf, NetworkEvent.Context context) { Message<M> m = message(message); m.handler.accept(m.decoder.apply(buf), () -> context); }
}
