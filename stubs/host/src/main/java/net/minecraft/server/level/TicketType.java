// Stand-in for Minecraft's TicketType (net.minecraft.server.level): a kind of chunk ticket, its key order and lifespan.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    final Comparator<T> comparator;
    /** Ticks a ticket of this type lives after it was last added; 0 = until removed. */
    final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) { this.name = name; this.comparator = comparator; this.timeout = timeout; }

    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) { return new TicketType<>(name, comparator, 0L); }

    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, long lifespan) { return new TicketType<>(name, comparator, lifespan); }

    @Override public String toString() { return name; }
}
