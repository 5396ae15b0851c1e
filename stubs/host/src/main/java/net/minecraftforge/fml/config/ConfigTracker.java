// Stand-in for FML's ConfigTracker: keeps the registered configs and loads them as TOML files on request.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();
    public void track(ModConfig config) { configs.add(config); }

    /** Loads every config of this type from dir/fileName (written with defaults where missing or invalid). */
    public void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig c : configs) if (c.getType() == type)
            try (CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(c.getFileName())).sync().build()) {
                file.load(); c.getSpec().acceptConfig(file); file.save();
            }
    }
}
