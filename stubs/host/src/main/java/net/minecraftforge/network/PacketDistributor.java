// Stand-in for Forge's PacketDistributor: picks the receivers of a server-to-client packet.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(this, input); }

    public static class PacketTarget {
        private final PacketDistributor<?> distributor; private final Supplier<?> input;
        PacketTarget(PacketDistributor<?> distributor, Supplier<?> input) { this.distributor = distributor; this.input = input; }
        /** The players this target reaches. */
        public java.util.List<ServerPlayer> players() { return distributor == PLAYER ? java.util.List.of((ServerPlayer) input.get()) : java.util.List.of(); }
    }
}
