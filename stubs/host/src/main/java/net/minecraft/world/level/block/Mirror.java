// Stand-in for Minecraft's Mirror: a reflection of a structure across the z (LEFT_RIGHT) or x (FRONT_BACK) axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that turns a facing into its mirror image. */
    public Rotation m_54846_(Direction d) {
        boolean alongZ = d == Direction.NORTH || d == Direction.SOUTH, alongX = d == Direction.EAST || d == Direction.WEST;
        return this == LEFT_RIGHT && alongZ || this == FRONT_BACK && alongX ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
