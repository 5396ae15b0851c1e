// Stand-in for TaCZ's TimelessAPI: the gun, ammo and attachment indexes, here a small built-in pack.
package com.tacz.guns.api;

import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import java.util.*;
import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    private static final Map<ResourceLocation, CommonGunIndex> GUNS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, CommonAmmoIndex> AMMO = new LinkedHashMap<>();
    private static final Map<ResourceLocation, CommonAttachmentIndex> ATTACHMENTS = new LinkedHashMap<>();
    static {
        // Every id here is fixed at class load and nothing is added later; TaCZ fills these
        // indexes from its loaded gun packs, and a gun's allowed slots come from that gun's own
        // data rather than from its type as in slots.
        gun("glock_17", "pistol", "9mm", 17, 450, 5, false, FireMode.SEMI);
        gun("ak47", "rifle", "762x39", 30, 600, 7, false, FireMode.SEMI, FireMode.AUTO);
        gun("m4a1", "rifle", "556x45", 30, 750, 6, false, FireMode.SEMI, FireMode.BURST, FireMode.AUTO);
        gun("sks_tactical", "rifle", "762x39", 10, 300, 9, false, FireMode.SEMI);
        gun("m870", "shotgun", "12g", 5, 70, 16, true, FireMode.SEMI);
        for (String a : List.of("9mm", "762x39", "556x45", "12g")) AMMO.put(new ResourceLocation("tacz", a), new CommonAmmoIndex());
        String[] attachments = {"scope_acog", "sight_red_dot", "extended_mag_rifle", "muzzle_silencer", "grip_vertical"};
        AttachmentType[] types = {AttachmentType.SCOPE, AttachmentType.SCOPE, AttachmentType.EXTENDED_MAG, AttachmentType.MUZZLE, AttachmentType.GRIP};
        for (int i = 0; i < attachments.length; i++) ATTACHMENTS.put(new ResourceLocation("tacz", attachments[i]), new CommonAttachmentIndex(types[i]));
    }
    private static void gun(String id, String type, String ammo, int magazine, int rpm, float damage, boolean manual, FireMode... modes) {
        GUNS.put(new ResourceLocation("tacz", id), new CommonGunIndex(type, new GunData(new ResourceLocation("tacz", ammo), magazine, rpm, damage, manual, List.of(modes), slots(type))));
    }

    // A pistol takes no stock or grip; the long guns take every slot.
    private static List<AttachmentType> slots(String type) {
        return type.equals("pistol") ? List.of(AttachmentType.SCOPE, AttachmentType.MUZZLE, AttachmentType.LASER, AttachmentType.EXTENDED_MAG)
                : List.of(AttachmentType.SCOPE, AttachmentType.MUZZLE, AttachmentType.STOCK, AttachmentType.GRIP, AttachmentType.LASER, AttachmentType.EXTENDED_MAG);
    }

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) { return Optional.ofNullable(GUNS.get(gunId)); }
    public static Optional<CommonAmmoIndex> getCommonAmmoIndex(ResourceLocation ammoId) { return Optional.ofNullable(AMMO.get(ammoId)); }
    public static Optional<CommonAttachmentIndex> getCommonAttachmentIndex(ResourceLocation attachmentId) { return Optional.ofNullable(ATTACHMENTS.get(attachmentId)); }
    public static Set<Map.Entry<ResourceLocation, CommonGunIndex>> getAllCommonGunIndex() { return Collections.unmodifiableMap(GUNS).entrySet(); }
    public static Set<Map.Entry<ResourceLocation, CommonAmmoIndex>> getAllCommonAmmoIndex() { return Collections.unmodifiableMap(AMMO).entrySet(); }
    public static Set<Map.Entry<ResourceLocation, CommonAttachmentIndex>> getAllCommonAttachmentIndex() { return Collections.unmodifiableMap(ATTACHMENTS).entrySet(); }
}
