// Stand-in for Minecraft's EnumProperty: a block-state property over enum constants, named in lower case.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    public EnumProperty(String name, Class<T> clazz) { this(name, clazz, Arrays.asList(clazz.getEnumConstants())); }
    public EnumProperty(String name, Class<T> clazz, List<T> values) { super(name, clazz, values); }
    @Override public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
