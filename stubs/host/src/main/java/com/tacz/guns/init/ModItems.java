// Stand-in for TaCZ's ModItems: the gun, ammo and attachment items, registered under the tacz namespace.
package com.tacz.guns.init;

import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.AttachmentItem;
import com.tacz.guns.item.ModernKineticGunItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the gun, ammo and attachment items under the tacz namespace through one Forge
 * DeferredRegister.
 */
public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tacz");
    public static final RegistryObject<Item> MODERN_KINETIC_GUN = ITEMS.register("modern_kinetic_gun", ModernKineticGunItem::new);
    public static final RegistryObject<Item> AMMO = ITEMS.register("ammo", AmmoItem::new);
    public static final RegistryObject<Item> ATTACHMENT = ITEMS.register("attachment", AttachmentItem::new);
}
