// Stand-in for Forge's DeferredRegister: a mod's entries for one registry, created and registered on its RegisterEvent.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key; private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;
    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String modid) { this.key = key; this.modid = modid; }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) { return new DeferredRegister<>(registry.getRegistryKey(), modid); }
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) { return new DeferredRegister<>(key, modid); }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (registered) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> ro = new RegistryObject<>(new ResourceLocation(modid, name));
        if (entries.keySet().stream().anyMatch(o -> o.getId().equals(ro.getId()))) throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put((RegistryObject<T>) ro, sup);
        return ro;
    }

    /** Runs the suppliers, in registration order, when this registry's RegisterEvent is posted on bus. */
    public void register(IEventBus bus) {
        // Each call adds another listener: unlike Forge's DeferredRegister, this one does not
        // refuse being registered to a second bus.
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, e -> {
            if (e.getRegistryKey() != key) return;
            registered = true;
            entries.forEach((ro, sup) -> ro.value = e.register(key, ro.getId(), sup::get));
        });
    }
}
