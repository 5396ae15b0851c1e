// Stand-in for the Automobility mod's entry point: when the loader constructs the mod, its automobile item joins the item registry.
package io.github.foundationgames.automobility;

import io.github.foundationgames.automobility.item.AutomobileItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("automobility")
public class Automobility {
    public Automobility() {
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, "automobility");
        items.register("automobile", () -> new AutomobileItem(new Item.Properties().stacksTo(1)));
        items.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
