// Stand-in for Minecraft's Direction (net.minecraft.core): the six block faces.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;

public enum Direction {
    DOWN(1, "down", 0, -1, 0), UP(0, "up", 0, 1, 0), NORTH(3, "north", 0, 0, -1), SOUTH(2, "south", 0, 0, 1), WEST(5, "west", -1, 0, 0), EAST(4, "east", 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int opposite;
    private final String name;
    private final Vec3i normal;

    Direction(int opposite, String name, int x, int y, int z) { this.opposite = opposite; this.name = name; normal = new Vec3i(x, y, z); }

    public Direction m_122424_() { return values()[opposite]; }
    public int m_122429_() { return normal.x; }
    public int m_122430_() { return normal.y; }
    public int m_122431_() { return normal.z; }
    public Vec3i m_122436_() { return normal; }
    @Override public String toString() { return name; }

    public static Direction m_122407_(int i) { return BY_2D[Math.abs(i % 4)]; }
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    /** The direction whose normal is closest to the vector. */
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH; float max = Float.MIN_VALUE;
        for (Direction d : values()) { float dot = x * d.normal.x + y * d.normal.y + z * d.normal.z; if (dot > max) { max = dot; best = d; } }
        return best;
    }

    public enum Plane implements Iterable<Direction> {
        /**
         * Vanilla also defines a VERTICAL plane (UP, DOWN); only HORIZONTAL exists here.
         */
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
