package nl.caltevel.armed.core;

/** Day-time windows of a 24,000-tick Minecraft day; the day time may be any long. */
public final class CampTime {
    private CampTime() {}
    /** Night, 13,000 to 22,999: settled residents go to their rest spot. */
    public static boolean shelter(long dayTime) { long t = Math.floorMod(dayTime, 24_000L); return t >= 13_000 && t < 23_000; }
    /** Evening and night, 9,000 to 22,999: tree work stops and a new camp looks for its first shelter. */
    public static boolean prepare(long dayTime) { long t = Math.floorMod(dayTime, 24_000L); return t >= 9_000 && t < 23_000; }
}
