// Stand-in for TaCZ's CommonGunIndex: a gun of the loaded gun packs, its type and data.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

public class CommonGunIndex {
    private final String type; private final GunData gunData;
    public CommonGunIndex(String type, GunData gunData) { this.type = type; this.gunData = gunData; }
    /** pistol, smg, rifle, shotgun, sniper, mg or rpg. */
    public String getType() { return type; }
    public GunData getGunData() { return gunData; }
}
