package nl.caltevel.armed.core;

/** Settlement progress of one faction group and its bounded offline production. */
public final class SettlementClock {
    private SettlementClock() {}

    /** Persisted in factions.json as a group's evolution. Times are epoch ms. */
    public static final class State {
        public String phase = "SEARCH", routine = "", detail = "";
        public boolean surveyed, paused;
        /** lastUpdate starts at creation, so a new group is not credited for time before it existed. */
        public long phaseSince, lastUpdate = System.currentTimeMillis(), nextAction;
        public int progress, speed = 1;
    }

    public record Yield(int wood, int stone, int food, int work) {}

    /**
     * Credits the whole steps of stepSeconds since lastUpdate, at most catchupMinutes of them, and
     * moves lastUpdate past them; the unfinished step stays for the next call, so an immediate
     * second call yields nothing. Steps carry on a running number (lastUpdate / step): every 2nd
     * gives wood, every 3rd food, every 4th stone and every 15th work, so frequent short calls add
     * up like one long call. Each amount is capped at productionCap. A paused state, or a lastUpdate
     * after now, only moves lastUpdate to now.
     */
    public static Yield advance(State state, long now, int catchupMinutes, int productionCap, int stepSeconds) {
        long step = stepSeconds * 1000L, from = state.lastUpdate;
        if (state.paused || from > now) { state.lastUpdate = now; return new Yield(0, 0, 0, 0); }
        from = Math.max(from, now - catchupMinutes * 60_000L);
        long steps = (now - from) / step, first = Math.floorDiv(from, step), last = first + steps;
        state.lastUpdate = from + steps * step;
        return new Yield(every(first, last, 2, productionCap), every(first, last, 4, productionCap), every(first, last, 3, productionCap), every(first, last, 15, productionCap));
    }

    /** Multiples of n among the step numbers first + 1 to last, capped. */
    private static int every(long first, long last, int n, int cap) { return (int) Math.min(cap, Math.floorDiv(last, n) - Math.floorDiv(first, n)); }
}
