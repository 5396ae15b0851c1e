// Stand-in for TaCZ's IAttachment: an attachment item whose attachment id lives in the stack's NBT.
package com.tacz.guns.api.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAttachment {
    static IAttachment getIAttachmentOrNull(ItemStack stack) { return stack != null && stack.m_41720_() instanceof IAttachment a ? a : null; }

    default ResourceLocation getAttachmentId(ItemStack attachment) {
        CompoundTag t = attachment.m_41783_(); ResourceLocation id = t != null && t.m_128441_("AttachmentId") ? ResourceLocation.m_135820_(t.m_128461_("AttachmentId")) : null;
        return id == null ? new ResourceLocation("tacz", "empty") : id;
    }
    /** The slot of the attachment pack entry; NONE for an unknown id. */
    default AttachmentType getType(ItemStack attachment) {
        return TimelessAPI.getCommonAttachmentIndex(getAttachmentId(attachment)).map(CommonAttachmentIndex::getType).orElse(AttachmentType.NONE);
    }
}
