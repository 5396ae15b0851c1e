// Stand-in for FML's ModList: the mod ids loaded, namely the mod, its hosts and those a run names in -Dstandin.mods=a,b.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> HOSTS = Set.of("caltevel_armed_npcs", "tacz", "forge", "minecraft");
    private ModList() {}
    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return HOSTS.contains(modId) || Set.of(System.getProperty("standin.mods", "").split(",")).contains(modId); }
}
