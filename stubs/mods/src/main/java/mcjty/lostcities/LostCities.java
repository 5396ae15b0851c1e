// Stand-in for The Lost Cities' mod class (mcjty.lostcities): only its static API implementation.
package mcjty.lostcities;

public class LostCities {
    public static final LostCitiesImp lostCitiesImp = new LostCitiesImp();
}
