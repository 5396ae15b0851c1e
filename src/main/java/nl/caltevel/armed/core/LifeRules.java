package nl.caltevel.armed.core;

/** Open-world faction rules, shared by server and client. */
public final class LifeRules {
    private LifeRules() {}
    private static final String[] SETTLED = {"timber", "mine", "build", "gather", "patrol", "dig", "social", "watch", "rest"};
    /** Roaming groups have no workshop, so no build. */
    private static final String[] ROAMING = {"timber", "mine", "gather", "patrol", "dig", "social", "watch", "rest"};
    public static boolean capacity(int activeResidents, int adding, int maximum) { return activeResidents + adding <= maximum; }
    /** Below -20 Hostile, then Unproven, Friendly from 10, Trusted from 20, Allied from 80. */
    public static String standing(int score) { return score < -20 ? "Hostile" : score < 10 ? "Unproven" : score < 20 ? "Friendly" : score < 80 ? "Trusted" : "Allied"; }
    /**
     * Full base below Trusted (20); above it the gain shrinks with the distance left to 100, but
     * stays at least 1. At 80 a gift of 5 gives 1.
     */
    public static int gain(int standing, int base) { return standing < 20 ? base : Math.max(1, base * (100 - standing) / 80); }
    /** Tasks rotate every 2,400 game ticks; the three variants start three places apart so a group spreads out. */
    public static String routine(long gameTime, int variant, boolean settled) {
        String[] tasks = settled ? SETTLED : ROAMING;
        return tasks[(int) Math.floorMod(gameTime / 2400 + variant * 3L, (long) tasks.length)];
    }
    /** Dialogue index: start offset plus cursor, wrapped into 0..size-1. */
    public static int line(long cursor, int start, int size) { return (int) Math.floorMod(start + cursor, (long) size); }
}
