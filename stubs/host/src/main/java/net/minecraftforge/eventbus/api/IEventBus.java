// Stand-in for Forge's eventbus IEventBus: register listeners, post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object's public @SubscribeEvent instance methods, or a Class's public static ones. */
    void register(Object target);
    /** The event type is read from the listener method the lambda or method reference stands for. */
    <T extends Event> void addListener(Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);
    /** Calls the listeners by priority; returns whether the event ended cancelled. */
    boolean post(Event event);
}
