// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries): the static game-object registries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /** Every registry below, by its key's location (Registries.X.m_135782_()). */
    public static final MappedRegistry<Registry<?>> f_257047_ = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("root")));
    /**
     * These registries start empty, unlike vanilla's, which are filled at bootstrap. So a
     * defaulted registry gives null for an unknown id until its default id is registered.
     */
    public static final DefaultedRegistry<Block> f_256975_ = add(new DefaultedRegistry<>("air", Registries.f_256747_));
    public static final DefaultedRegistry<Item> f_257033_ = add(new DefaultedRegistry<>("air", Registries.f_256913_));
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = add(new DefaultedRegistry<>("pig", Registries.f_256939_));
    public static final MappedRegistry<CreativeModeTab> f_279662_ = add(new MappedRegistry<>(Registries.f_279569_));

    private BuiltInRegistries() {}
    private static <R extends Registry<?>> R add(R registry) { f_257047_.register(registry.m_123023_().m_135782_(), registry); return registry; }
}
