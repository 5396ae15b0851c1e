// Stand-in for WorldGuard's RegionContainer: one region manager per world.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionContainer {
    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();
    /**
     * Never null: it makes managers on demand, unlike WorldGuard's, which can return null.
     */
    public RegionManager get(World world) { return managers.computeIfAbsent(world.getName(), n -> new RegionManager()); }
}
