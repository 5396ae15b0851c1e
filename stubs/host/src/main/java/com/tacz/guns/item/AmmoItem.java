// Stand-in for TaCZ's AmmoItem: the ammunition item (tacz:ammo).
package com.tacz.guns.item;

import com.tacz.guns.api.item.IAmmo;
import net.minecraft.world.item.Item;

public class AmmoItem extends Item implements IAmmo {
    public AmmoItem() { super(new Item.Properties()); }
}
