// Stand-in for Minecraft's Registry (net.minecraft.core): id <-> value lookup of one kind of game object.
package net.minecraft.core;

import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();
    ResourceLocation m_7981_(T value);
    T m_7745_(ResourceLocation id);
    boolean m_7804_(ResourceLocation id);
    Set<ResourceLocation> m_6566_();
    HolderLookup<T> m_255303_();

    default Stream<T> m_123024_() { return StreamSupport.stream(spliterator(), false); }

    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) { return ((MappedRegistry<V>) registry).register(id, value); }
}
