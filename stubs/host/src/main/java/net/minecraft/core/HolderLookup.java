// Stand-in for Minecraft's HolderLookup (net.minecraft.core): a registry's HolderGetter.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {}
