package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class UrbanSitesTest {
    static ServerLevel l;
    static final BlockState AIR = Blocks.f_50016_.m_49966_(), STONE = Blocks.f_50069_.m_49966_(), COBBLE = Blocks.f_50652_.m_49966_();

    @BeforeAll static void start() throws Exception { l = TestHost.server().server.m_129783_(); lostCities(true); ArmedMod.life.options.explorationSpawnChance = 0; }
    @AfterAll static void stop() { lostCities(false); TestHost.stop(); }

    // Lost Cities on or off by the ids ModList reads from -Dstandin.mods; on from the start, its stand-in builds chunk 40,40's building as that chunk is generated.
    static void lostCities(boolean on) { System.setProperty("standin.lostcities", "40,40"); System.setProperty("standin.mods", on ? "lostcities" : ""); }
    static void set(BlockPos p, BlockState s) { l.m_7731_(p, s, 2); }

    @Test void standableNeedsFreeFeetAndHeadOverASolidDryFloor() {
        BlockPos p = new BlockPos(500, 150, 500);
        set(p.m_7495_(), STONE);
        assertTrue(UrbanSites.standable(l, p));
        assertFalse(UrbanSites.standable(l, p.m_7494_()), "air floor");
        set(p.m_7494_(), STONE);
        assertFalse(UrbanSites.standable(l, p), "head blocked");
        set(p.m_7494_(), AIR); set(p.m_7495_(), Blocks.f_49990_.m_49966_());
        assertFalse(UrbanSites.standable(l, p), "water floor");
    }

    @Test void woodIsWhatAnAxeMines() {
        assertTrue(UrbanSites.wood(Blocks.f_49999_.m_49966_()) && UrbanSites.wood(Blocks.f_50741_.m_49966_()));
        assertFalse(UrbanSites.wood(COBBLE) || UrbanSites.wood(Blocks.f_50222_.m_49966_()));
    }

    @Test void factionsAndContractsStayOutOfTheNetherAndTheEnd() {
        assertTrue(UrbanSites.earthAllowed("minecraft:overworld") && UrbanSites.earthAllowed("lostcities:lostcity"));
        assertFalse(UrbanSites.earthAllowed("minecraft:the_nether") || UrbanSites.earthAllowed("minecraft:the_end"));
    }

    // The stand-in's building in chunk 40,40 spans x/z 644..651 with its roof at 69; its rubble lies at 640,64,655 on the street.
    @Test void salvageTakesOnlyLooseOpenRubbleInsideACity() {
        BlockPos rubble = new BlockPos(640, 64, 655), outside = new BlockPos(636, 64, 655);
        set(outside, COBBLE); set(rubble, COBBLE);
        lostCities(false);
        assertFalse(UrbanSites.salvage(l, rubble) || UrbanSites.city(l, rubble), "no city without Lost Cities");
        lostCities(true);
        assertTrue(UrbanSites.salvage(l, rubble));
        assertFalse(UrbanSites.salvage(l, outside), "outside the city chunk");
        assertFalse(UrbanSites.salvage(l, new BlockPos(644, 69, 644)), "roof");
        BlockPos indoor = new BlockPos(648, 64, 648); set(indoor, COBBLE);
        assertFalse(UrbanSites.salvage(l, indoor), "under the roof");
        set(rubble.m_122029_(), COBBLE); set(rubble.m_122024_(), COBBLE);
        assertFalse(UrbanSites.salvage(l, rubble), "a wall between two blocks");
        set(rubble.m_122024_(), AIR); set(rubble.m_7494_(), COBBLE);
        assertFalse(UrbanSites.salvage(l, rubble), "covered");
    }

    // Spawned north of the building, as at 20 64 1 beside chunk 1,0's: the residents walk round a corner pillar into a room and keep their cache inside.
    @Test void aSettlementSpawnedBesideTheBuildingAdoptsARoomInIt() throws Exception {
        Launcher game = TestHost.server();
        game.run("tp Dev 644 64 641");
        UUID id = FactionJobsTest.id(game.run("gzmission admin settlement spawn military")); var g = ArmedMod.life.group(id);
        // Just outside the north-west pillar (644,64,644), so the straight lines to the nearest rooms all cross it.
        for (var p : g.people) l.m_8791_(p.id).m_6021_(643.5, 64, 643.5);
        game.tick(1);
        for (int i = 0; i < 14 && !g.evolution.phase.equals("MAINTAIN"); i++) { game.run("gzmission admin settlement step " + id); game.tick(40); }
        assertTrue(g.urban && g.evolution.phase.equals("MAINTAIN") && UrbanSites.building(l, BlockPos.m_122022_(g.storage.pos)), g.evolution.detail);
        game.run("gzmission admin settlement cleanup " + id);
        for (int i = 0; i < 6000 && !g.status.equals("REMOVED"); i++) game.tick(1);
        assertEquals("REMOVED", g.status);
    }
}
