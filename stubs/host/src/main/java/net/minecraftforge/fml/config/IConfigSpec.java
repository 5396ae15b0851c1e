// Stand-in for FML's IConfigSpec: a config layout that takes in the loaded file and corrects it.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Reads its values from data, first setting back to the default any that are missing or invalid. */
    void acceptConfig(CommentedConfig data);
}
