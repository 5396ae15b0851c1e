// Stand-in for WorldGuard's RegionManager: the regions of one world; the applicable ones are those a region overlaps.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();
    public void addRegion(ProtectedRegion region) { regions.put(region.getId(), region); }
    public ApplicableRegionSet getApplicableRegions(ProtectedRegion region) {
        List<ProtectedRegion> hits = regions.values().stream().filter(r -> r.intersects(region)).toList();
        return hits::iterator;
    }
}
