// Stand-in for Forge's ForgeRegistries: Forge views of the vanilla block, item and entity type registries.
package net.minecraftforge.registries;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Only the block, item and entity type views exist here, while Forge's class exposes many more
 * registries.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = view(BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = view(BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = view(BuiltInRegistries.f_256780_);

    @SuppressWarnings("unchecked")
    private static <V> IForgeRegistry<V> view(Registry<V> registry) {
        return new IForgeRegistry<>() {
            public ResourceKey<Registry<V>> getRegistryKey() { return (ResourceKey<Registry<V>>) registry.m_123023_(); }
            public Set<ResourceLocation> getKeys() { return registry.m_6566_(); }
            public V getValue(ResourceLocation key) { return registry.m_7745_(key); }
            public boolean containsKey(ResourceLocation key) { return registry.m_7804_(key); }
            public ResourceLocation getKey(V value) { return registry.m_7981_(value); }
        };
    }
}
