// Stand-in for Xaero's Minimap session (xaero.common.XaeroMinimapSession): there while the client is in a level.
package xaero.common;

import net.minecraft.client.Minecraft;
import xaero.common.minimap.waypoints.WaypointsManager;

public class XaeroMinimapSession {
    private static final XaeroMinimapSession SESSION = new XaeroMinimapSession();
    private final WaypointsManager waypoints = new WaypointsManager();

    public static XaeroMinimapSession getCurrentSession() { Minecraft mc = Minecraft.m_91087_(); return mc != null && mc.f_91073_ != null ? SESSION : null; }
    public WaypointsManager getWaypointsManager() { return waypoints; }
}
