/*
 * Checks that contracts saved by an earlier run are picked up again at the next start. Each test
 * starts a game in its own temporary folder and drives a roadblock contract with commands and
 * ticks. It then stops the game, may edit the saved contracts.json text, and starts again from the
 * same folder. The restart helper stops, rewrites, relaunches and returns the mission read back
 * under the same id, so later assertions check the reloaded object and not the one from before the
 * stop.
 */
package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import nl.caltevel.armed.core.Contracts.Mission;
import nl.caltevel.armed.core.Contracts.Payment;
import nl.caltevel.armed.core.Contracts.Phase;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Starts that find the saved contract state of an earlier run: each test has a world folder of its own, stopped and started again. */
class ContractRecoveryTest {
    Launcher game;
    /**
     * Runs after every test, failed ones included, so a game left running by an early assertion
     * does not outlive its test; the null check covers a test that failed before its game started.
     */
    @AfterEach void stop() { if (game != null && game.running()) game.stop(); }

    /**
     * Requires a running game, because the first step stops it; called with two empty strings it
     * leaves the saved file as it was and only restarts, and it returns null when no mission with
     * this id was read back.
     */
    Mission restart(Path dir, UUID id, String from, String to) throws Exception {
        game.stop();
        Path saved = dir.resolve("world/caltevel-armed-npcs/contracts.json");
        // Every occurrence of the target text is replaced; when the text is absent the file is
        // written back unchanged and nothing signals the miss.
        Files.writeString(saved, Files.readString(saved).replace(from, to));
        game = Launcher.start(dir, false);
        return ArmedMod.service.state.missions.get(id);
    }

    @Test void stoppedDuringPlacementTheSiteIsRestoredAtTheNextStart(@TempDir Path dir) throws Exception {
        // Placement is throttled to one world operation per tick, so it is still under way when
        // the game is stopped.
        Path performance = dir.resolve("config/caltevel-armed-npcs/performance.toml");
        Files.createDirectories(performance.getParent()); Files.writeString(performance, "world_operations_per_tick = 1\n");
        game = Launcher.start(dir, false);
        game.run("gzmission admin giveboard Dev"); game.run("place 2 63 0"); game.run("use 2 64 0"); game.run("packet start roadblock");
        var m = ArmedMod.service.state.active(game.player.m_20148_());
        // Waits at most 3000 ticks for placement to begin; a timeout is not reported here but by
        // the phase check after the next 300 ticks.
        for (int i = 0; i < 3000 && m.phase != Phase.PLACING; i++) game.tick(1);
        game.tick(300);
        assertEquals(Phase.PLACING, m.phase);
        // The corner cell 22 blocks back on both horizontal axes, one below the site, no longer
        // holds its old block, which shows placement had begun before the stop.
        assertFalse(game.player.m_284548_().m_8055_(new BlockPos(m.x - 22, m.y - 1, m.z - 22)).m_60713_(Blocks.f_50440_), "the first cells are placed");
        // The limit is raised before the restart so the restore pass can finish within the
        // 400-tick wait.
        Files.writeString(performance, Files.readString(performance).replace("world_operations_per_tick = 1\n", "world_operations_per_tick = 128\n"));
        // A fee transfer the stop cut short.
        var r = restart(dir, m.id, "\"fee\": \"NONE\"", "\"fee\": \"PREPARED\"");
        // A fee left PREPARED in the file is read back as UNCERTAIN, with the interrupted-setup
        // diagnostic, rather than as paid or unpaid.
        assertEquals(Payment.UNCERTAIN, r.fee);
        assertEquals("Interrupted setup; recover before-image", r.diagnostic);
        // Stops as soon as the contract has ended, or after 400 ticks.
        for (int i = 0; i < 400 && !r.ended(); i++) game.tick(1);
        assertEquals(Phase.CANCELLED, r.phase);
        ContractJobsTest.flat(game.player.m_284548_(), r);
        // The restore pass marked its chunks, so the audit at the next start finds nothing left to do.
        var again = restart(dir, m.id, "", "");
        // Gives any cleanup started by the second restart up to 400 ticks before the audit flag is
        // read.
        for (int i = 0; i < 400 && again.phase == Phase.CLEANUP; i++) game.tick(1);
        assertFalse(again.auditRequired);
    }

    @Test void stoppedWhileActiveTheSquadIsBackAndTheContractCanBeWon(@TempDir Path dir) throws Exception {
        game = Launcher.start(dir, false);
        game.run("gzmission admin giveboard Dev"); game.run("place 2 63 0"); game.run("use 2 64 0"); game.run("packet start roadblock");
        var m = ArmedMod.service.state.active(game.player.m_20148_());
        // Up to 3000 ticks for the contract to reach TRAVEL, then the player is moved 30 blocks
        // back along the z axis from the site.
        for (int i = 0; i < 3000 && m.phase != Phase.TRAVEL; i++) game.tick(1);
        game.run("tp Dev " + m.x + " " + m.y + " " + (m.z - 30));
        // Reaching the site area turns the contract ACTIVE within 60 ticks; the restart that
        // follows interrupts a live fight.
        for (int i = 0; i < 60 && m.phase != Phase.ACTIVE; i++) game.tick(1);
        var r = restart(dir, m.id, "", "");
        // One tick after the restart is the only time the reloaded game runs before the phase and
        // the squad are checked.
        game.tick(1);
        assertEquals(Phase.ACTIVE, r.phase);
        var level = game.player.m_284548_();
        // Each saved enemy id is looked up in the level; ids with no loaded entity map to null,
        // which the count below filters out.
        var squad = r.enemies.stream().map(e -> (ArmedNPC) level.m_8791_(e)).toList();
        // Exactly four reloaded NPCs must be present, tied to this mission and the bandits
        // faction, and pass the held-item check.
        assertEquals(4, squad.stream().filter(n -> n != null && n.mission.equals(m.id) && n.faction.equals("bandits") && !n.m_21205_().m_41619_()).count());
        game.run("give Dev tacz:modern_kinetic_gun{GunId:\"tacz:ak47\",GunCurrentAmmoCount:30,DummyAmmo:300}"); game.run("shoot nearest"); game.tick(20);
        // The second shot, fired 20 ticks after the first, must report a hit on an ArmedNPC.
        assertTrue(game.run("shoot nearest").contains("[shoot] SUCCESS at ArmedNPC"));
        // 1000 damage from the player to each squad member, so all four are defeated before the
        // board is used.
        squad.forEach(n -> n.m_6469_(game.player.m_269291_().m_269333_(game.player), 1000));
        assertTrue(game.run("use " + m.x + " " + m.y + " " + (m.z + 5)).contains("Contract complete."));
        Thread.sleep(210); game.run("gzmission claim");
        // The player's reward on the reloaded mission ends CONFIRMED after the claim command.
        assertEquals(Payment.CONFIRMED, r.rewards.get(game.player.m_20148_()));
    }

    @Test void aContractInAMissingDimensionPausesTheService(@TempDir Path dir) throws Exception {
        game = Launcher.start(dir, false);
        UUID dev = game.player.m_20148_(), id = UUID.randomUUID();
        // A hand-built mission in CLEANUP whose world id names a dimension this server does not
        // have.
        String mission = "{\"id\":\"" + id + "\",\"leader\":\"" + dev + "\",\"members\":[\"" + dev + "\"],\"type\":\"roadblock\",\"world\":\"removedmod:caves\",\"phase\":\"CLEANUP\"}";
        // Injects the mission only if the saved text contains exactly an empty missions map; the
        // returned mission is not needed here.
        restart(dir, id, "\"missions\": {}", "\"missions\": {\"" + id + "\": " + mission + "}");
        game.tick(2);
        Thread.sleep(210);
        // The blocked contract pauses the whole service, and the refresh packet makes the chat
        // line visible to the player.
        assertTrue(game.run("packet refresh").contains("[chat Dev] [GZ Contracts] Mission service paused. Contact an administrator."));
    }
}
