// Stand-in for Forge's GameData: posts the registration step, one RegisterEvent per vanilla registry, blocks then items first.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class GameData {
    private static boolean posted;

    /** Called by the launcher once after constructing the mod; later calls do nothing. TaCZ's items join the item step. */
    public static void postRegisterEvents() {
        if (posted) return;
        posted = true;
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        com.tacz.guns.init.ModItems.ITEMS.register(bus);
        List<Registry<?>> order = new ArrayList<>();
        BuiltInRegistries.f_257047_.forEach(order::add);
        order.sort(Comparator.comparingInt(r -> r.m_123023_() == Registries.f_256747_ ? 0 : r.m_123023_() == Registries.f_256913_ ? 1 : 2));
        for (Registry<?> r : order) bus.post(new RegisterEvent(r.m_123023_(), r));
    }
}
