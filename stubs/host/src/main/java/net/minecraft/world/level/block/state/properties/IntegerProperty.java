// Stand-in for Minecraft's IntegerProperty: a block-state property over an integer range.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer> {
    public IntegerProperty(String name, int min, int max) { super(name, Integer.class, IntStream.rangeClosed(min, max).boxed().toList()); }
}
