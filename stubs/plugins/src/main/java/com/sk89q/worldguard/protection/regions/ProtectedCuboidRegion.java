// Stand-in for WorldGuard's ProtectedCuboidRegion: a region spanning two corner points, inclusive.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {
    public ProtectedCuboidRegion(String id, BlockVector3 pt1, BlockVector3 pt2) { super(id); min = pt1.getMinimum(pt2); max = pt1.getMaximum(pt2); }
}
