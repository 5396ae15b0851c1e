// Stand-in for FML's AutomaticEventSubscriber: registers @Mod.EventBusSubscriber classes on their bus for this side.
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class AutomaticEventSubscriber {
    /** Classes without the annotation, or marked for the other side, are skipped. */
    public static void inject(Iterable<Class<?>> classes) {
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null && Arrays.asList(s.value()).contains(FMLEnvironment.dist)) s.bus().bus().register(c);
        }
    }
}
