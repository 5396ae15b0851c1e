// Stand-in for Xaero's World Map screen (xaero.map.gui.GuiMap): a plain screen listing the minimap waypoints of the current dimension.
package xaero.map.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.common.minimap.waypoints.WaypointSet;
import xaero.map.MapProcessor;

public class GuiMap extends Screen {
    private final Screen escape;
    private final Entity player;

    /**
     * Ignores parent and mapProcessor; Xaero's World Map screen renders the map, but this stub
     * only prints the player's position and waypoints as text.
     */
    public GuiMap(Screen parent, Screen escape, MapProcessor mapProcessor, Entity player) { super(Component.m_237113_("World Map")); this.escape = escape; this.player = player; }

    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(escape); }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        m_280273_(g);
        g.m_280056_(f_96547_, "WORLD MAP  player " + (int) player.m_20185_() + " " + (int) player.m_20186_() + " " + (int) player.m_20189_(), 8, 8, 0xFFFFFFFF, false);
        XaeroMinimapSession s = XaeroMinimapSession.getCurrentSession();
        WaypointSet set = s == null ? null : s.getWaypointsManager().getWaypoints();
        int y = 24;
        if (set != null) for (Waypoint w : set.getList()) { g.m_280056_(f_96547_, w.toString(), 8, y, 0xFFFFD060, false); y += 12; }
        super.m_88315_(g, mx, my, dt);
    }
}
