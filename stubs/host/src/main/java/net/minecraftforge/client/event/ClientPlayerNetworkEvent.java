// Stand-in for Forge's ClientPlayerNetworkEvent (net.minecraftforge.client.event): the client player's connection events.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves its world (the real one also carries the game mode and connection). */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) {}
    }
}
