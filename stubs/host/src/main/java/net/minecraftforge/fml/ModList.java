// Stand-in for FML's ModList: the mod ids loaded, namely the mod, its hosts and those a run names in -Dstandin.mods=a,b.
package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = new HashSet<>(Set.of("caltevel_armed_npcs", "tacz", "forge", "minecraft"));
    private ModList() { for (String id : System.getProperty("standin.mods", "").split(",")) if (!id.isBlank()) ids.add(id.trim()); }
    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return ids.contains(modId); }
}
