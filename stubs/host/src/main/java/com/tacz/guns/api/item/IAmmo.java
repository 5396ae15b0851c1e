// Stand-in for TaCZ's IAmmo: an ammunition item whose ammo id lives in the stack's NBT.
package com.tacz.guns.api.item;

import com.tacz.guns.api.TimelessAPI;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAmmo {
    static IAmmo getIAmmoOrNull(ItemStack stack) { return stack != null && stack.m_41720_() instanceof IAmmo a ? a : null; }

    default ResourceLocation getAmmoId(ItemStack ammo) {
        CompoundTag t = ammo.m_41783_(); ResourceLocation id = t != null && t.m_128441_("AmmoId") ? ResourceLocation.m_135820_(t.m_128461_("AmmoId")) : null;
        return id == null ? new ResourceLocation("tacz", "empty") : id;
    }
    /** True when the gun's pack entry names this ammunition's id. */
    default boolean isAmmoOfGun(ItemStack gun, ItemStack ammo) {
        IGun g = IGun.getIGunOrNull(gun);
        return g != null && TimelessAPI.getCommonGunIndex(g.getGunId(gun)).map(i -> i.getGunData().getAmmoId().equals(getAmmoId(ammo))).orElse(false);
    }
}
