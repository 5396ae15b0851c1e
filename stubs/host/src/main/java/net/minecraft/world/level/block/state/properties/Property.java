// Stand-in for Minecraft's Property (net.minecraft.world.level.block.state.properties): a named block-state property with a fixed ordered value set.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * There is no equals or hashCode, so properties match by identity; Minecraft's properties compare
 * by name, class and values.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) { this.name = name; this.clazz = clazz; this.values = List.copyOf(values); }

    public String getName() { return name; }
    public Collection<T> getPossibleValues() { return values; }
    public String getName(T value) { return value.toString(); }
    public Optional<T> getValue(String text) { return values.stream().filter(v -> getName(v).equals(text)).findFirst(); }
    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz + ", values=" + values + "}"; }
}
