/*
 * Shared-server checks that commands, saved journals and board blocks behave the same on a host as
 * in the other suites. One test sends the offline command with 30, 0 and 1441 minutes and expects
 * the 1..1440 bounds to refuse the last two without touching the group. One journals a door cell
 * and a chest cell, applies the plan, persists it through DurableStore, reloads it from JSON and
 * restores. The last places the board at four yaws and checks each half's collision box and
 * facing.
 */
package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import nl.caltevel.armed.core.DurableStore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class HostJoinTest {
    @AfterAll static void stop() { TestHost.stop(); }

    @Test void missionTreeAnswersAndRefusesAnIntegerOutOfRange() throws Exception {
        Launcher game = TestHost.server();
        // The leading slash is accepted, and the group id is taken from the spawn output.
        UUID id = FactionJobsTest.id(game.run("/gzmission admin settlement spawn bandits"));
        var e = ArmedMod.life.group(id).evolution;
        String offline = "/gzmission admin settlement offline " + id + " ";
        assertTrue(game.run(offline + "30").contains(id + " | phase="), "a valid command answers with the group's status");
        // A refused command must leave lastUpdate as it was after the accepted 30-minute call.
        long last = e.lastUpdate;
        assertTrue(game.run(offline + "0").contains("Integer must not be less than 1, found 0"));
        assertTrue(game.run(offline + "1441").contains("Integer must not be more than 1440, found 1441"));
        assertEquals(last, e.lastUpdate, "a refused command leaves the group alone");
    }

    @Test void journalledStateComesBackExactlyThroughTheSavedText() throws Exception {
        ServerLevel level = TestHost.server().player.m_284548_();
        BlockPos at = level.m_220360_().m_7918_(0, 3, 5);
        // The upper half of an open door facing east: every property off its default.
        BlockState door = Blocks.f_50484_.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER).m_61124_(DoorBlock.f_52726_, Direction.EAST).m_61124_(DoorBlock.f_52727_, true);
        // Flag 3 on each block write; the journal cell records this door as the state to restore.
        level.m_7731_(at, door, 3);
        WorldJournal j = new WorldJournal();
        j.mission = UUID.randomUUID();
        // The cell pairs the recorded door with stone as the planned state and carries no
        // block-entity data.
        j.cells.add(new WorldJournal.Cell(at, WorldJournal.state(door), WorldJournal.state(Blocks.f_50069_.m_49966_()), null));
        // A chest the plan keeps as it is: restore puts back what it held when it was recorded.
        BlockPos box = at.m_7918_(2, -3, 0); level.m_7731_(box, Blocks.f_50087_.m_49966_(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(box); chest.m_6836_(0, new ItemStack(Items.f_42616_, 3));
        String kept = WorldJournal.state(level.m_8055_(box));
        // The chest keeps its block, and its three items are recorded as block-entity text.
        j.cells.add(new WorldJournal.Cell(box, kept, kept, chest.m_187480_().toString()));
        // Applying the plan within a budget of 10 finishes and puts stone in place of the door.
        assertTrue(j.step(level, false, 10));
        assertSame(Blocks.f_50069_, level.m_8055_(at).m_60734_());
        // The chest is emptied, so the restore must reload its contents from the saved text.
        chest.m_6211_();
        DurableStore store = new DurableStore(Files.createTempDirectory(Path.of("target"), "journal-"));
        j.persist(store);
        // The journal is saved under "poi-" plus the mission id plus ".json" and parsed back as a
        // new WorldJournal.
        WorldJournal back = ArmedMod.JSON.fromJson(store.read("poi-" + j.mission + ".json"), WorldJournal.class);
        // Restoring brings back the exact door state, every property included, and the chest's 3
        // items, with no conflicts.
        assertTrue(back.step(level, true, 10));
        assertEquals(door, level.m_8055_(at));
        assertEquals(3, ((ChestBlockEntity) level.m_7702_(box)).m_8020_(0).m_41613_(), "chest contents reloaded");
        assertTrue(back.conflicts.isEmpty());
        ((ChestBlockEntity) level.m_7702_(box)).m_6211_(); level.m_7731_(box, Blocks.f_50016_.m_49966_(), 3);
    }

    @Test void boardHalvesHaveShapesInTheCellForAllFourFacings() throws Exception {
        Launcher game = TestHost.server();
        ServerLevel level = game.player.m_284548_();
        BlockPos spawn = level.m_220360_();
        Set<List<Double>> lowers = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Four boards 3 blocks apart along x; the player's yaw turns by 90 degrees each time
            // before placing.
            BlockPos at = spawn.m_7918_(3 * i - 6, 0, -4);
            game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Content.BOARD_ITEM.get()));
            game.player.m_146922_(90 * i);
            game.run("place " + at.m_123341_() + " " + at.m_123342_() + " " + at.m_123343_());
            for (BlockPos p : new BlockPos[]{at, at.m_7494_()}) {
                BlockState s = level.m_8055_(p);
                assertSame(Content.BOARD.get(), s.m_60734_(), "half at " + p);
                // Both halves face the direction that m_122424_ gives for the player's yaw
                // direction.
                assertEquals(Direction.m_122364_(90 * i).m_122424_(), s.m_61143_(MissionBoard.f_54117_));
                AABB b = s.m_60812_(level, p).m_83215_();
                // The collision box stays inside one block cell and is non-empty on all three
                // axes.
                assertTrue(0 <= b.f_82288_ && b.f_82288_ < b.f_82291_ && b.f_82291_ <= 1 && 0 <= b.f_82289_ && b.f_82289_ < b.f_82292_ && b.f_82292_ <= 1
                        && 0 <= b.f_82290_ && b.f_82290_ < b.f_82293_ && b.f_82293_ <= 1, s + " " + b);
                // Reference comparison works because p walks the array that holds at itself; only
                // lower halves are collected.
                if (p == at) lowers.add(List.of(b.f_82288_, b.f_82290_, b.f_82291_, b.f_82293_));
            }
        }
        // Four distinct horizontal footprints show that each facing turns the lower shape.
        assertEquals(4, lowers.size(), "each facing turns the shape");
    }
}
