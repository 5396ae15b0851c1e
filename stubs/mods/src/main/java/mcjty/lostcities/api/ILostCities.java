// Stand-in for The Lost Cities' API entry ILostCities (mcjty.lostcities.api): city information per level.
package mcjty.lostcities.api;

import net.minecraft.world.level.Level;

public interface ILostCities {
    /** Null when the level has no lost cities. */
    ILostCityInformation getLostInfo(Level world);
}
