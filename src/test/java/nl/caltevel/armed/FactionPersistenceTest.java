/*
 * Checks that faction groups and reputation survive a stop and start from the same world folder.
 * The test gives a resident a talk to raise standing to 2, stops the shared host and reads
 * factions.json directly to see the resident saved. It then starts a new game from the world's
 * parent folder and checks that standing, status and the resident entity come back.
 */
package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Needs a world of its own: stopped, then started again from the same folder. */
class FactionPersistenceTest {
    @AfterAll static void stop() { TestHost.stop(); }

    @Test void groupsAndReputationAreSavedOnStopAndReadBackOnStart() throws Exception {
        Launcher game = TestHost.server();
        UUID g = FactionJobsTest.id(game.run("gzmission admin testnpc organized_crime"));
        UUID resident = ArmedMod.life.group(g).people.get(0).id, player = game.player.m_20148_();
        // The talk packet acts on the panel the interaction opened, raising organized_crime
        // standing from 0 to 2.
        game.run("interact " + resident); game.run("packet life_talk future");
        assertEquals(2, ArmedMod.life.standing(player, "organized_crime"));
        Path world = game.server.m_129843_(LevelResource.f_78182_);
        // Stopping the host writes factions.json, which is read next without any game running.
        TestHost.stop();
        FactionLife.Data saved = ArmedMod.JSON.fromJson(Files.readString(world.resolve("caltevel-factions/factions.json")), FactionLife.Data.class);
        assertFalse(saved.groups.get(g).people.get(0).nbt.isEmpty(), "resident checkpointed");
        // Started from the folder above the world directory, so the same world is loaded; the
        // finally block stops this second game even when a check fails.
        Launcher again = Launcher.start(world.getParent(), false);
        try {
            assertEquals(2, ArmedMod.life.standing(player, "organized_crime"));
            assertEquals("ROAMING", ArmedMod.life.group(g).status);
            // The resident is restored into the level from its saved data within two ticks.
            again.tick(2);
            assertInstanceOf(ArmedNPC.class, again.server.m_129783_().m_8791_(resident), "resident woken from its saved state");
        } finally { again.stop(); }
    }
}
