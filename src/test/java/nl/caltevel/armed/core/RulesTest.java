/*
 * Pins the pure game rules with fixed inputs: the level curve and XP clamping, weapon levels and
 * weighted picks for rewards, standing labels, trust gain, line wrapping, routines and the camp
 * day windows. Each test calls static methods directly with no shared state; the random draws use
 * seeded Random instances, so results repeat.
 */
package nl.caltevel.armed.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import org.junit.jupiter.api.Test;

class RulesTest {
    @Test void progressionCurve() {
        // Zero or negative XP stays at level 1, and level 1 needs no XP.
        assertEquals(1, Progression.level(0)); assertEquals(1, Progression.level(-5)); assertEquals(0, Progression.threshold(1));
        for (int n = 2; n <= 50; n++) {
            assertTrue(Progression.threshold(n) > Progression.threshold(n - 1));
            // threshold(n) is exactly the least XP that reaches level n; one point less leaves
            // level n - 1.
            assertEquals(n, Progression.level(Progression.threshold(n))); assertEquals(n - 1, Progression.level(Progression.threshold(n) - 1));
        }
        // The level is capped at 50 however large the XP.
        assertEquals(50, Progression.level(Long.MAX_VALUE));
        // add clamps at zero: 100 - 500 gives 0, not -400.
        assertEquals(1_150, Progression.add(1_000, 150)); assertEquals(0, Progression.add(100, -500));
        // All three checked points fit 1 + 0.02 × (level - 1): 1.0 at 1, 1.2 at 11 and 1.5 at 26.
        assertEquals(1.0, Progression.multiplier(1), 1e-9); assertEquals(1.2, Progression.multiplier(11), 1e-9); assertEquals(1.5, Progression.multiplier(26), 1e-9);
    }

    @Test void rewardRules() {
        // Unknown, empty and null weapon types must still map into 1..50.
        for (String type : new String[]{"pistol", "smg", "shotgun", "rifle", "sniper", "mg", "rpg", "laser", "", null}) {
            int level = RewardRules.gunLevel(type); assertTrue(level >= 1 && level <= 50, type + " -> " + level);
        }
        assertTrue(RewardRules.gunLevel("pistol") < 10 && RewardRules.gunLevel("rpg") >= 20, "easy contracts must see pistols, not launchers");
        var weights = List.of(1.0, 2.0, 1.0); Random random = new Random(7); int[] drawn = new int[3];
        // With weights 1, 2 and 1, index 1 should come up about half the time and index 2 about a
        // quarter; the fixed seed makes the counts repeatable, within a tolerance of 0.02.
        for (int i = 0; i < 20_000; i++) drawn[RewardRules.pick(weights, random)]++;
        assertEquals(0.5, drawn[1] / 20_000.0, 0.02); assertEquals(0.25, drawn[2] / 20_000.0, 0.02);
        // The same seed gives the same index, so pick draws only from the Random it is given.
        assertEquals(RewardRules.pick(List.of(1.0, 1.0, 1.0), new Random(42)), RewardRules.pick(List.of(1.0, 1.0, 1.0), new Random(42)));
        for (Contracts.Payment p : Contracts.Payment.values())
            assertEquals(p == Contracts.Payment.NONE || p == Contracts.Payment.FAILED, RewardRules.payable(p), p.name());
    }

    @Test void standingThresholds() {
        // Boundaries under test: below -20 is Hostile, -20..9 Unproven, 10..19 Friendly, 20..79
        // Trusted, and 80 and up Allied.
        int[] scores = {-100, -21, -20, 9, 10, 19, 20, 79, 80, 100};
        String[] labels = {"Hostile", "Hostile", "Unproven", "Unproven", "Friendly", "Friendly", "Trusted", "Trusted", "Allied", "Allied"};
        for (int i = 0; i < scores.length; i++) assertEquals(labels[i], LifeRules.standing(scores[i]), "score " + scores[i]);
    }

    @Test void otherLifeRules() {
        assertTrue(LifeRules.capacity(30, 2, 32)); assertFalse(LifeRules.capacity(31, 2, 32));
        for (int base : new int[]{2, 5}) {
            // Gain is the full base at -50, never negative and never above base, and never rises
            // as the score goes up.
            assertEquals(base, LifeRules.gain(-50, base));
            for (int s = -100; s < 100; s++) { int g = LifeRules.gain(s, base); assertTrue(g >= 0 && g <= base && g >= LifeRules.gain(s + 1, base), "gain at " + s); }
            assertTrue(LifeRules.gain(90, base) < base, "trust must grow slower near the top");
        }
        // All three cases fit floorMod(first + second, third): (6 + 3) mod 4 is 1, (-1 + 3) mod 4
        // is 2, and 0 + 3 is 3.
        assertEquals(3, LifeRules.line(0, Math.floorMod(-1, 4), 4)); assertEquals(1, LifeRules.line(6, 3, 4)); assertEquals(2, LifeRules.line(-1, 3, 4));
        Set<String> known = Set.of("timber", "mine", "dig", "build", "gather", "rest", "social", "patrol", "watch");
        // Samples every 600 ticks over two 24 000-tick days.
        for (long t = 0; t < 48_000; t += 600) {
            Set<String> spread = new HashSet<>();
            for (int v = 0; v < 3; v++) {
                assertTrue(known.contains(LifeRules.routine(t, v, true)));
                // Roaming groups never get "build".
                assertNotEquals("build", LifeRules.routine(t, v, false), "roaming groups have no workshop");
                spread.add(LifeRules.routine(t, v, false));
            }
            // At every sample the three roaming variants must pick three different routines.
            assertEquals(3, spread.size(), "variants must spread out at " + t);
        }
    }

    @Test void campTimeWindows() {
        // Times the smoke runs set: work at 2500/5500/8500, routine again at 6000, gather (not survey) from 1000 to about 4000.
        for (long t : new long[]{2500, 5500, 6000, 8500}) assertFalse(CampTime.shelter(t), "shelter " + t);
        for (long t : new long[]{1000, 2500, 4000}) assertFalse(CampTime.prepare(t), "prepare " + t);
        // Shelter repeats every 24 000 ticks, even a thousand days on.
        assertTrue(CampTime.prepare(10_000)); assertTrue(CampTime.shelter(18_000)); assertTrue(CampTime.shelter(18_000 + 24_000L * 1000));
        // 30 000 is 6 000 into the second day, a work time again.
        assertFalse(CampTime.shelter(24_000 + 6_000));
        // The range starts a day before zero, so negative times must follow the same rule.
        for (long t = -24_000; t < 48_000; t += 250) if (CampTime.shelter(t)) assertTrue(CampTime.prepare(t), "tree work must stop whenever residents shelter, " + t);
    }
}
