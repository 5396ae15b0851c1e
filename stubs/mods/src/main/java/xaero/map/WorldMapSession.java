// Stand-in for Xaero's World Map session (xaero.map.WorldMapSession): there while the client is in a level.
package xaero.map;

import net.minecraft.client.Minecraft;

public class WorldMapSession {
    private static final WorldMapSession SESSION = new WorldMapSession();
    private final MapProcessor processor = new MapProcessor();

    public static WorldMapSession getCurrentSession() { Minecraft mc = Minecraft.m_91087_(); return mc != null && mc.f_91073_ != null ? SESSION : null; }
    public MapProcessor getMapProcessor() { return processor; }
}
