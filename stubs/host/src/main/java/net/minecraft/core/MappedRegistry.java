// Stand-in for Minecraft's MappedRegistry (net.minecraft.core): an insertion-ordered, map-backed registry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Adds an entry; an id or value registered twice is refused. Other areas register through here (or Registry.m_122965_). */
    public <V extends T> V register(ResourceLocation id, V value) {
        // There is no freezing and there are no numeric ids here. Vanilla refuses to register once
        // a registry is frozen and gives each entry an int id; this stub accepts entries at any
        // time.
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.m_135782_());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.m_135782_());
        byId.put(id, value); byValue.put(value, id);
        return value;
    }
    @Override public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Override public ResourceLocation m_7981_(T value) { return byValue.get(value); }
    @Override public T m_7745_(ResourceLocation id) { return id == null ? null : byId.get(id); }
    @Override public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Set<ResourceLocation> m_6566_() { return java.util.Collections.unmodifiableSet(byId.keySet()); }
    @Override public Iterator<T> iterator() { return java.util.Collections.unmodifiableCollection(byId.values()).iterator(); }
    @Override public HolderLookup<T> m_255303_() {
        return k -> Optional.ofNullable(byId.get(k.m_135782_())).map(v -> new Holder.Reference<>(k, v));
    }
    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
