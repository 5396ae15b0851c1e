package nl.caltevel.armed.client;

import com.google.gson.JsonObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

import nl.caltevel.armed.ArmedMod;

/**
 * Reflective adapter for Xaero's Minimap (one waypoint for the active contract) and World Map (the
 * map button). Nothing happens when the mods are absent, and no call throws.
 */
final class XaeroContracts {
    private static Method session, manager, waypoints, list, setX, setY, setZ, setName; private static Constructor<?> waypoint;
    private static List<Object> held; private static Object point; private static String pointWorld; private static boolean failed;
    private XaeroContracts() {}
    private static void link() throws ReflectiveOperationException {
        // session is assigned last, so a link that throws partway is tried again on the next call.
        if (session != null) return; Class<?> s=Class.forName("xaero.common.XaeroMinimapSession"), w=Class.forName("xaero.common.minimap.waypoints.Waypoint");
        manager=s.getMethod("getWaypointsManager"); waypoints=manager.getReturnType().getMethod("getWaypoints"); list=waypoints.getReturnType().getMethod("getList");
        waypoint=w.getConstructor(int.class, int.class, int.class, String.class, String.class, int.class, int.class, boolean.class);
        setX=w.getMethod("setX", int.class); setY=w.getMethod("setY", int.class); setZ=w.getMethod("setZ", int.class); setName=w.getMethod("setName", String.class); session=s.getMethod("getCurrentSession");
    }
    private static Object call(Method m, Object o) throws ReflectiveOperationException { return o == null ? null : m.invoke(o); }
    /** Only the first failure is logged. */
    private static void fail(Throwable t) { if (!failed) { failed = true; ArmedMod.LOG.error("Xaero map adapter unavailable; contract waypoint and map button disabled", t); } }
    private static String dimension() { Minecraft mc=Minecraft.m_91087_(); return mc == null || mc.f_91073_ == null ? null : mc.f_91073_.m_46472_().m_135782_().toString(); }

    /**
     * Keeps one temporary waypoint, named after the contract, at MissionClient's target (the
     * extraction point once the objective is carried). Minimap sets belong to the player's current
     * dimension, so the point is placed or moved only there; elsewhere a point in the contract's
     * world stays as it is. No contract (or no site yet), the option off or no minimap removes it.
     */
    @SuppressWarnings("unchecked")
    static void update(JsonObject active, String title) {
        try {
            // While SEARCHING the site is not chosen yet and x/y/z are still 0.
            if (active == null || "SEARCHING".equals(active.get("phase").getAsString()) || !ClientOptions.WAYPOINTS.get() || !ModList.get().isLoaded("xaerominimap")) { reset(); return; }
            String world = active.get("world").getAsString();
            if (!world.equals(dimension())) { if (!world.equals(pointWorld)) reset(); return; }
            link(); List<Object> set = (List<Object>) call(list, call(waypoints, call(manager, session.invoke(null))));
            if (set == null) return;
            if (set != held || !set.contains(point)) { reset(); point = waypoint.newInstance(MissionClient.targetX(), MissionClient.targetY(), MissionClient.targetZ(), title, "C", 6, 0, true); set.add(point); held = set; pointWorld = world; return; }
            setX.invoke(point, MissionClient.targetX()); setY.invoke(point, MissionClient.targetY()); setZ.invoke(point, MissionClient.targetZ()); setName.invoke(point, title);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError t) { fail(t); }
    }

    /** Removes the contract waypoint from the set it was added to. */
    static void reset() { try { if (held != null) held.remove(point); } catch (RuntimeException t) { fail(t); } held = null; point = null; pointWorld = null; }

    /**
     * Opens Xaero's World Map with parent as the screen to go back to. Without the map (or without
     * a player) the contract screen stays and the player is told.
     */
    static void openMap(Screen parent) {
        Minecraft mc = Minecraft.m_91087_();
        try {
            if (mc.f_91074_ != null && ModList.get().isLoaded("xaeroworldmap")) {
                Class<?> s = Class.forName("xaero.map.WorldMapSession"), map = Class.forName("xaero.map.gui.GuiMap");
                Method processor = s.getMethod("getMapProcessor"); Object p = call(processor, s.getMethod("getCurrentSession").invoke(null));
                if (p != null) { mc.m_91152_((Screen) map.getConstructor(Screen.class, Screen.class, processor.getReturnType(), Entity.class).newInstance(parent, parent, p, mc.f_91074_)); return; }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError t) { fail(t); }
        if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("Xaero's World Map is not available"), false);
    }
}
