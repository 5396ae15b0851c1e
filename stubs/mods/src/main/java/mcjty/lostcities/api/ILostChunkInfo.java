// Stand-in for The Lost Cities' ILostChunkInfo (mcjty.lostcities.api): what one chunk holds.
package mcjty.lostcities.api;

public interface ILostChunkInfo {
    boolean isCity();
    /** Null in a street chunk. */
    String getBuildingType();
    int getCityLevel();
    int getNumFloors();
    /** -1 when the building is not ruined. */
    int getRuinLevel();
}
