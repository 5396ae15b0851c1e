/*
 * Runs the settlement evolution smoke sequence twice on the shared test server, ticking one tick
 * at a time until EvolutionSmoke.tick reports it is done. Each run must take more than 100 ticks,
 * so a second start goes through the stages again instead of finishing at once.
 */
package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class EvolutionSmokeTest {
    @AfterAll static void stop() { TestHost.stop(); }

    @Test void settlementFlowPassesAndRunsAgainWhenStartedASecondTime() throws Exception {
        Launcher game = TestHost.server();
        for (int run = 1; run <= 2; run++) {
            EvolutionSmoke.start(); int ticks = 0;
            while (!EvolutionSmoke.tick()) { game.tick(1); ticks++; }
            assertTrue(ticks > 100, "run " + run + " went through its stages, not " + ticks + " ticks");
        }
    }
}
