// Stand-in for Minecraft's DoubleBlockHalf: which cell of a two-tall block.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
