/*
 * Checks SettlementClock.advance, which credits production for the time since State.lastUpdate and
 * moves that mark forward. Time already credited must not pay again, and parts of a step must
 * carry over between calls. A long gap must pay no more than a capped span, and a paused state
 * must pay nothing.
 */
package nl.caltevel.armed.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SettlementClockTest {
    /**
     * Totals all four yields so a test can check for "nothing produced" in one comparison.
     */
    private static int sum(SettlementClock.Yield y) { return y.wood() + y.stone() + y.food() + y.work(); }

    @Test void creditsElapsedTimeOnce() {
        var state = new SettlementClock.State();
        // Advancing a new State to the current wall-clock time yields nothing, so a new State
        // starts at about that time.
        assertEquals(0, sum(SettlementClock.advance(state, System.currentTimeMillis(), 120, 32, 60)), "nothing at birth");
        long now = state.lastUpdate + 120 * 60_000L;
        var y = SettlementClock.advance(state, now, 120, 32, 60);
        assertTrue(y.wood() >= 1 && y.wood() <= 32 && y.stone() <= 32 && y.food() <= 32 && y.work() <= 32, y.toString());
        // Calling again with the same time pays nothing, because the first call moved lastUpdate
        // forward.
        assertEquals(0, sum(SettlementClock.advance(state, now, 120, 32, 60)), "replayed");
        // Less than 60 000 ms past the credited mark adds nothing.
        assertEquals(0, sum(SettlementClock.advance(state, now + 59_999, 120, 32, 60)), "part of a step");
    }

    @Test void shortCallsAddUpAndCatchupIsBounded() {
        var slow = new SettlementClock.State(); var fast = new SettlementClock.State(); fast.lastUpdate = slow.lastUpdate = 1_000_000;
        int[] total = new int[4];
        // Calls come every 290 000 ms, which is not a whole number of steps. The last one, at 13 ×
        // 290 000, is clamped to the 60-minute mark, so both states end at the same time and the
        // totals must match.
        for (long t = 1_000_000 + 290_000; t < 1_000_000 + 65 * 60_000L; t += 290_000) {
            var y = SettlementClock.advance(fast, Math.min(t, 1_000_000 + 60 * 60_000L), 120, 256, 60); total[0] += y.wood(); total[1] += y.stone(); total[2] += y.food(); total[3] += y.work();
        }
        var once = SettlementClock.advance(slow, 1_000_000 + 60 * 60_000L, 120, 256, 60);
        assertArrayEquals(new int[]{once.wood(), once.stone(), once.food(), once.work()}, total, "4.8-minute calls must not lose production");
        assertTrue(once.stone() > 0 && once.work() > 0);
        var day = new SettlementClock.State(); day.lastUpdate = 1_000_000;
        // A 1440-minute gap credits exactly as much as a 120-minute one, so catch-up is bounded.
        assertEquals(sum(SettlementClock.advance(slow, slow.lastUpdate + 120 * 60_000L, 120, 256, 60)), sum(SettlementClock.advance(day, 1_000_000 + 1440 * 60_000L, 120, 256, 60)));
        var paused = new SettlementClock.State(); paused.paused = true; paused.lastUpdate = 1_000_000;
        // While paused nothing is paid, yet lastUpdate still moves to the call time, so paused
        // time is never credited later.
        assertEquals(0, sum(SettlementClock.advance(paused, 9_000_000, 120, 256, 60))); assertEquals(9_000_000, paused.lastUpdate);
    }
}
