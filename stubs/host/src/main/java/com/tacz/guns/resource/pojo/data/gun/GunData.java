// Stand-in for TaCZ's GunData: a gun's ammo, magazine, fire rate, damage, fire modes and attachment slots.
package com.tacz.guns.resource.pojo.data.gun;

import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class GunData {
    private final ResourceLocation ammoId; private final int ammoAmount, roundsPerMinute; private final float damage;
    private final boolean manualAction; private final List<FireMode> fireModes; private final List<AttachmentType> allowAttachments;
    public GunData(ResourceLocation ammoId, int ammoAmount, int roundsPerMinute, float damage, boolean manualAction, List<FireMode> fireModes, List<AttachmentType> allowAttachments) {
        this.ammoId = ammoId; this.ammoAmount = ammoAmount; this.roundsPerMinute = roundsPerMinute; this.damage = damage; this.manualAction = manualAction; this.fireModes = fireModes; this.allowAttachments = allowAttachments;
    }
    public ResourceLocation getAmmoId() { return ammoId; }
    /** Magazine size. */
    public int getAmmoAmount() { return ammoAmount; }
    public int getRoundsPerMinute() { return roundsPerMinute; }
    /** Damage of one hit before EntityHurtByGunEvent.Pre listeners change it. */
    public float getDamageAmount() { return damage; }
    /** A pump or bolt action gun must be cycled (bolt) after every shot. */
    public boolean isManualAction() { return manualAction; }
    public List<FireMode> getFireModeSet() { return fireModes; }
    /** The attachment slots the gun has. */
    public List<AttachmentType> getAllowAttachments() { return allowAttachments; }
}
