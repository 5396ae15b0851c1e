/*
 * Starts the shared server through TestHost and checks that ArmedMod's service and life fields
 * were set. It then runs the giveboard admin command for Launcher.PLAYER and expects a
 * Content.BOARD_ITEM stack on that player.
 */
package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class LauncherTest {
    /**
     * Stops and forgets the shared game, so the next test class starts a fresh world in a new
     * temporary folder.
     */
    @AfterAll static void stop() { TestHost.stop(); }

    @Test void startedServerGivesTheOperatorABoardThroughTheCommand() throws Exception {
        Launcher game = TestHost.server();
        assertNotNull(ArmedMod.service, "MissionService did not start");
        assertNotNull(ArmedMod.life, "open-world factions disabled");
        game.run("/gzmission admin giveboard " + Launcher.PLAYER);
        assertTrue(game.player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == Content.BOARD_ITEM.get()));
    }
}
