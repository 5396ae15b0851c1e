// Stand-in for WorldGuard's ApplicableRegionSet: the regions that apply to a point or region.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public interface ApplicableRegionSet extends Iterable<ProtectedRegion> {}
