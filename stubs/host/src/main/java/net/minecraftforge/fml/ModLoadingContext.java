// Stand-in for FML's ModLoadingContext: where a mod registers its config files.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    public static ModLoadingContext get() { return INSTANCE; }
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) { ConfigTracker.INSTANCE.track(new ModConfig(type, spec, fileName)); }
}
