package nl.caltevel.armed.core;

/**
 * Contract XP and levels 1 to 50. Reaching level n takes 25 * n * (n - 1) XP in total: level 2 at
 * 50, level 10 at 2,250, level 50 at 61,250.
 */
public final class Progression {
    private Progression() {}
    public static int level(long xp) { int level = 1; while (level < 50 && threshold(level + 1) <= xp) level++; return level; }
    /** Total XP needed to reach the level. */
    public static long threshold(int level) { return 25L * level * (level - 1); }
    /** New total after a completion, never below 0. */
    public static long add(long xp, int gained) { return Math.max(0, xp + gained); }
    /** Each level past the first adds 2%, so level 11 gives 1.2. */
    public static double multiplier(int level) { return 1 + 0.02 * (level - 1); }
}
