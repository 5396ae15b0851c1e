// Stand-in for Minecraft's Rotation: quarter turns about the vertical axis (ordinal = clockwise quarter turns).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction m_55954_(Direction d) {
        for (int i = 0; i < ordinal(); i++)
            d = switch (d) { case NORTH -> Direction.EAST; case EAST -> Direction.SOUTH; case SOUTH -> Direction.WEST; case WEST -> Direction.NORTH; default -> d; };
        return d;
    }
}
