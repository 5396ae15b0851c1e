// Stand-in for Xaero's Minimap WaypointsManager (xaero.common.minimap.waypoints): one waypoint set per dimension.
package xaero.common.minimap.waypoints;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;

public class WaypointsManager {
    private final Map<String, WaypointSet> sets = new HashMap<>();

    /** The set of the client's current dimension; null outside a level. */
    public WaypointSet getWaypoints() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91073_ == null ? null : sets.computeIfAbsent(mc.f_91073_.m_46472_().m_135782_().toString(), k -> new WaypointSet());
    }
}
