// Stand-in for WorldGuard's ProtectedRegion: a region by id (lower case) with its bounding points.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public abstract class ProtectedRegion {
    private final String id; protected BlockVector3 min, max;
    protected ProtectedRegion(String id) { this.id = id.toLowerCase(); }
    public String getId() { return id; }
    public BlockVector3 getMinimumPoint() { return min; }
    public BlockVector3 getMaximumPoint() { return max; }
    /** Bounding boxes overlap (every region here is a cuboid). */
    public boolean intersects(ProtectedRegion o) {
        return min.x() <= o.max.x() && o.min.x() <= max.x() && min.y() <= o.max.y() && o.min.y() <= max.y() && min.z() <= o.max.z() && o.min.z() <= max.z();
    }
    @Override public String toString() { return id + " " + min + ".." + max; }
}
