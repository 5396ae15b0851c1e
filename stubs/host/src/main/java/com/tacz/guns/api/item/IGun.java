// Stand-in for TaCZ's IGun: a gun item whose gun id, fire mode, ammo counts and attachments live in the stack's NBT.
package com.tacz.guns.api.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    ResourceLocation EMPTY_GUN_ID = new ResourceLocation("tacz", "empty");

    static IGun getIGunOrNull(ItemStack stack) { return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null; }

    default ResourceLocation getGunId(ItemStack gun) {
        CompoundTag t = gun.m_41783_(); ResourceLocation id = t != null && t.m_128441_("GunId") ? ResourceLocation.m_135820_(t.m_128461_("GunId")) : null;
        return id == null ? EMPTY_GUN_ID : id;
    }
    default void setGunId(ItemStack gun, ResourceLocation gunId) { if (gunId != null) gun.m_41784_().m_128359_("GunId", gunId.toString()); }
    default void setFireMode(ItemStack gun, FireMode mode) { gun.m_41784_().m_128359_("GunFireMode", (mode == null ? FireMode.UNKNOWN : mode).name()); }
    default int getCurrentAmmoCount(ItemStack gun) { CompoundTag t = gun.m_41783_(); return t == null ? 0 : t.m_128451_("GunCurrentAmmoCount"); }
    default void setCurrentAmmoCount(ItemStack gun, int count) { gun.m_41784_().m_128405_("GunCurrentAmmoCount", Math.max(count, 0)); }
    /** A gun with a dummy ammo pool reloads from it instead of ammo items. */
    default boolean useDummyAmmo(ItemStack gun) { CompoundTag t = gun.m_41783_(); return t != null && t.m_128441_("DummyAmmo"); }
    default int getDummyAmmoAmount(ItemStack gun) { CompoundTag t = gun.m_41783_(); return t == null ? 0 : t.m_128451_("DummyAmmo"); }
    default void setDummyAmmoAmount(ItemStack gun, int amount) { gun.m_41784_().m_128405_("DummyAmmo", Math.max(amount, 0)); }
    default void setMaxDummyAmmoAmount(ItemStack gun, int amount) { gun.m_41784_().m_128405_("MaxDummyAmmo", Math.max(amount, 0)); }

    // An attachment is kept as the saved stack under "Attachment<TYPE>"; an empty compound is an empty slot.
    default ItemStack getAttachment(ItemStack gun, AttachmentType type) {
        CompoundTag t = gun.m_41783_(); CompoundTag a = t == null ? null : t.m_128469_("Attachment" + type.name());
        return a == null || a.m_128456_() ? ItemStack.f_41583_ : ItemStack.m_41712_(a);
    }
    /** Puts the attachment into its slot, replacing what was there; the caller checks allowAttachment. */
    default void installAttachment(ItemStack gun, ItemStack attachment) {
        IAttachment a = IAttachment.getIAttachmentOrNull(attachment);
        if (a != null && a.getType(attachment) != AttachmentType.NONE) gun.m_41784_().m_128365_("Attachment" + a.getType(attachment).name(), attachment.m_41739_(new CompoundTag()));
    }
    default void unloadAttachment(ItemStack gun, AttachmentType type) { gun.m_41784_().m_128365_("Attachment" + type.name(), new CompoundTag()); }
    default boolean allowAttachment(ItemStack gun, ItemStack attachment) {
        IAttachment a = IAttachment.getIAttachmentOrNull(attachment);
        return a != null && allowAttachmentType(gun, a.getType(attachment));
    }
    default boolean allowAttachmentType(ItemStack gun, AttachmentType type) {
        return TimelessAPI.getCommonGunIndex(getGunId(gun)).map(i -> i.getGunData().getAllowAttachments().contains(type)).orElse(false);
    }
}
