// Stand-in for The Lost Cities' ILostCityInformation (mcjty.lostcities.api): one level's city layout.
package mcjty.lostcities.api;

public interface ILostCityInformation {
    ILostChunkInfo getChunkInfo(int chunkX, int chunkZ);
    /** Block y of a city level's street or first floor: ground level + 6 per level. */
    int getRealHeight(int level);
}
