// Stand-in for Minecraft's StateHolder (net.minecraft.world.level.block.state): one canonical value combination of an owner's properties.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike Minecraft's StateHolder, this stub has no cycle method for stepping a property to its
 * next allowed value, so only get, set and has are available.
 */
public abstract class StateHolder<O, S> {
    protected final O f_61112_;
    private final Map<Property<?>, Comparable<?>> values;
    Map<Map<Property<?>, Comparable<?>>, S> index; // all states of the owner by value map, set by StateDefinition

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) { this.f_61112_ = owner; this.values = values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + f_61112_);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + f_61112_);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, value);
        S s = index.get(next);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + f_61112_ + ", it is not an allowed value");
        return s;
    }

    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }

    /** The property values, in property-name order. */
    public Map<Property<?>, Comparable<?>> m_61148_() { return Collections.unmodifiableMap(values); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) { return p.getName() + "=" + p.getName(v); }

    @Override public String toString() {
        return f_61112_ + (values.isEmpty() ? "" : values.entrySet().stream().map(e -> name(e.getKey(), e.getValue())).collect(Collectors.joining(",", "[", "]")));
    }
}
