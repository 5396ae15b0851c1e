// Stand-in for Forge's IForgeRegistry: Forge's view of a vanilla registry.
package net.minecraftforge.registries;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();
    Set<ResourceLocation> getKeys();
    /** The registry's default (air) for an unknown id of a defaulted registry, else null. */
    V getValue(ResourceLocation key);
    boolean containsKey(ResourceLocation key);
    ResourceLocation getKey(V value);
}
