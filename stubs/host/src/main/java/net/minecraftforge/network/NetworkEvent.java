// Stand-in for Forge's NetworkEvent: the context a packet handler receives.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;
        public Context(ServerPlayer sender) { this.sender = sender; }
        /** The sending player for a packet to the server; null for one to the client. */
        public ServerPlayer getSender() { return sender; }
        /** One thread runs server and client here, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) { work.run(); return CompletableFuture.completedFuture(null); }
        public void setPacketHandled(boolean handled) { packetHandled = handled; }
    }
}
