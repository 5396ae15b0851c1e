// Stand-in for Minecraft's WallSide: how a wall joins on one side.
package net.minecraft.world.level.block.state.properties;

public enum WallSide { NONE, LOW, TALL }
