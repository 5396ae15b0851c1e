// Stand-in for Xaero's Minimap WaypointSet (xaero.common.minimap.waypoints): a list of waypoints.
package xaero.common.minimap.waypoints;

import java.util.ArrayList;

public class WaypointSet {
    private final ArrayList<Waypoint> list = new ArrayList<>();

    public ArrayList<Waypoint> getList() { return list; }
}
