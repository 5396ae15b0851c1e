/*
 * Runs a server-side smoke test as a tick-driven state machine. start builds a forested test site,
 * registers an active mission and persists a block journal. Each tick then advances one stage:
 * fire a gun from a spawned NPC at a target, check that journal restoration handles a deliberate
 * conflict, place and restore 24 POI layouts, and run six full mission lifecycles plus one
 * rejected search. It then hands off to the faction, roaming and evolution smoke tests. All state
 * lives in static fields shared between start, tick and finish, and any thrown error or the global
 * tick limit ends the run through finish.
 */
package nl.caltevel.armed;

import com.mojang.authlib.GameProfile;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.util.FakePlayerFactory;

import nl.caltevel.armed.core.Contracts;
import nl.caltevel.armed.core.DurableStore;

/** Server smoke test: real TaCZ gun firing, journal restoration and repeated mission lifecycles. */
public final class SmokeHarness {
  private static MinecraftServer server;
  private static ServerLevel level;
  /**
   * Index of the current state-machine step; tick dispatches on it and each branch sets the next
   * value.
   */
  private static int stage;
  /**
   * Counts POI placements from 0 to 24: layout / 4 picks the mission type and layout % 4 picks one
   * of four seeds.
   */
  private static int layout;
  private static int lastStage = -1;
  private static int cycles;
  /**
   * ticks counts every tick since start and drives both the timeout and the reload cadence;
   * shotTicks counts only the ticks spent in the firing stage.
   */
  private static int ticks, shotTicks;
  private static WorldJournal journal;
  private static ArmedNPC npc;
  private static Zombie target;
  private static Contracts.Mission mission;
  private static boolean fired, damaged;

  public static void start(MinecraftServer minecraftServer) throws Exception {
    server = minecraftServer;
    // Resets every counter and flag, so a second start on the same JVM begins again at stage 0.
    stage = 0; layout = 0; lastStage = -1; cycles = 0; ticks = 0; shotTicks = 0; fired = damaged = false;
    level = minecraftServer.m_129783_();
    var service = ArmedMod.service;
    service.settings.vault = false;
    service.rewardCatalog.verify();
    BoardSmoke.verify(level);
    RaidSmoke.verify(level);
    UrbanSmoke.verify(level);
    // The first mission is created already ACTIVE at 80,100,80, so the journal below is prepared
    // around the hand-built site.
    mission =
        new Contracts.Mission(
            new Contracts.Party(UUID.randomUUID()),
            "roadblock",
            "minecraft:overworld",
            System.currentTimeMillis());
    mission.x = 80;
    mission.y = 100;
    mission.z = 80;
    mission.phase = Contracts.Phase.ACTIVE;
    service.state.register(mission);
    for (int x = 3; x <= 6; x++) {
      // Chunk coordinates 3 to 6 span blocks 48 to 111, which covers the ±22 block area around x =
      // z = 80.
      for (int z = 3; z <= 6; z++) level.m_6325_(x, z);
    }
    // Build uneven forested terrain around the test site.
    for (int dx = -22; dx <= 22; dx++)
      for (int dz = -22; dz <= 22; dz++) {
        // Column height cycles between 96 and 99 with dx; for example dx = -22 gives floorMod 2
        // and a top of 98, which produces a stepped surface.
        int top = 96 + Math.floorMod(dx, 4);
        for (int y = 90; y <= top; y++)
          level.m_7731_(
              new BlockPos(80 + dx, y, 80 + dz), Blocks.f_50493_.m_49966_(), 2);
      }
    for (int y = 100; y <= 105; y++)
      level.m_7731_(new BlockPos(80, y, 80), Blocks.f_49999_.m_49966_(), 2);
    for (int x = 78; x <= 82; x++)
      for (int z = 78; z <= 82; z++) {
        // The leaf property is set to the Manhattan distance from the trunk plus one, so the
        // centre gets 1 and the corner (82,82) gets 5.
        level.m_7731_(
            new BlockPos(x, 106, z),
            Blocks.f_50050_
                .m_49966_()
                .m_61124_(
                    LeavesBlock.f_54418_,
                    Math.abs(x - 80) + Math.abs(z - 80) + 1),
            2);
      }
    int terrainY = TerrainSite.height(level, 80, 80);
    // The terrain probe at the centre must land between 97 and 100 and be accepted as safe, or the
    // site fixture counts as broken.
    if (terrainY < 97 || terrainY > 100 || !TerrainSite.safe(level, new BlockPos(80, terrainY, 80)))
      throw new IllegalStateException("Forested uneven terrain rejected");
    // A block is placed nine blocks east of the centre so that the safety check must reject the
    // site. It is removed straight afterwards, so later stages see unaltered terrain.
    var container = new BlockPos(89, 100, 80);
    level.m_7731_(container, Blocks.f_50087_.m_49966_(), 2);
    if (TerrainSite.safe(level, new BlockPos(80, 100, 80)))
      throw new IllegalStateException("Container accepted by terrain preparation");
    level.m_7731_(container, Blocks.f_50016_.m_49966_(), 2);
    TerrainSmoke.verify(level);
    // Journal seed 0 is used here; the POI stages later vary the seed per layout.
    journal = WorldJournal.prepare(level, mission, 0);
    journal.persist(
        new DurableStore(minecraftServer.m_129843_(LevelResource.f_78182_).resolve("smoke-journals")));
    ArmedMod.LOG.info("ARMED_SMOKE starting journal and real TaCZ verification");
  }

  public static void tick() {
    if (server == null) return;
    try {
      // Logs only when the stage changes, not on every tick.
      if (lastStage != stage) {
        lastStage = stage;
        ArmedMod.LOG.info(
            "ARMED_SMOKE stage={} layout={} cells={}", stage, layout, journal == null ? 0 : journal.cells.size());
      }
      // One global budget of 14000 ticks covers all stages, including the delegated smoke tests.
      if (++ticks > 14000)
        throw new IllegalStateException(
            "Smoke timeout stage=" + stage + " layout=" + layout + " cursor=" + (journal == null ? -1 : journal.cursor));
      if (stage == 0) {
        // step returns false until the forward pass has written every cell, 128 per tick; the
        // entities are spawned only after that.
        if (!journal.step(level, false, 128)) return;
        npc = Content.NPC.get().m_20615_(level);
        // NPC and target share x = 80.5 and stand 8 blocks apart along z.
        npc.configure(mission.id, "bandits", 0, new BlockPos(80, 100, 75), false, false);
        npc.m_7678_(80.5, 100, 75.5, 0, 0);
        mission.enemies.add(npc.m_20148_());
        level.m_7967_(npc);
        target = EntityType.f_20501_.m_20615_(level);
        target.m_21557_(true);
        target.m_21530_();
        target.m_7678_(80.5, 100, 83.5, 0, 0);
        level.m_7967_(target);
        stage = 1;
      } else if (stage == 1) {
        // Position and rotation are forced again on every tick so that movement never carries the
        // NPC off its firing line.
        npc.m_21573_().m_26573_();
        npc.m_6034_(80.5, 100, 75.5);
        npc.m_146922_(0f);
        npc.m_146926_(0f);
        // Fire through TaCZ's own gun operator instead of faking fire events.
        shotTicks++;
        if (shotTicks > 400)
          throw new IllegalStateException(
              "Native gun smoke did not hit within 400 ticks; fired="
                  + fired
                  + " targetHealth="
                  + target.m_21223_());
        var operator = IGunOperator.fromLivingEntity(npc);
        // Reload runs on every 20th global tick; NEED_BOLT is answered with bolt, so the shot can
        // succeed on a later tick.
        if (ticks % 20 == 0) operator.reload();
        var result = operator.shoot(() -> 0f, () -> 0f);
        if (result == ShootResult.NEED_BOLT) operator.bolt();
        if (result == ShootResult.SUCCESS) fired = true;
        if (target.m_21223_() < target.m_21233_()) damaged = true;
        // Passes only when the gun reported SUCCESS and the target has lost health, possibly on
        // different ticks.
        if (fired && damaged) {
          npc.m_146870_();
          target.m_146870_();
          // Overwrites the first journal cell with a foreign block so that the next restore pass
          // hits exactly one conflict.
          level.m_7731_(
              BlockPos.m_122022_(journal.cells.get(0).pos),
              Blocks.f_50090_.m_49966_(),
              3);
          // The cursor must go back to 0 because step resumes from it; without the reset the
          // restore pass would start past the end.
          journal.cursor = 0;
          stage = 2;
        }
      } else if (stage == 2) {
        if (!journal.step(level, true, 128)) return;
        // Restoration must skip the foreign block, record exactly one conflict and leave that
        // block in place.
        if (journal.conflicts.size() != 1)
          throw new IllegalStateException("Expected exactly one restoration conflict, got " + journal.conflicts.size());
        if (!level.m_8055_(BlockPos.m_122022_(journal.cells.get(0).pos))
            .m_60713_(Blocks.f_50090_))
          throw new IllegalStateException("Restoration overwrote unrelated block");
        // Puts the cell back to the journal's placed state and clears the conflict, so the second
        // restore pass can bring every cell back to before.
        level.m_7731_(
            BlockPos.m_122022_(journal.cells.get(0).pos),
            WorldJournal.decode(level, journal.cells.get(0).after),
            3);
        journal.conflicts.clear();
        journal.cursor = 0;
        stage = 3;
      } else if (stage == 3) {
        if (!journal.step(level, true, 128)) return;
        for (var c : journal.cells)
          if (!WorldJournal.state(level.m_8055_(BlockPos.m_122022_(c.pos)))
              .equals(c.before))
            throw new IllegalStateException("Terrain restoration mismatch");
        // Chunk 5,5 covers blocks 80 to 95 and so contains the site centre.
        if (!ChunkJournalMarkers.restored(level.m_6325_(5, 5), mission.id))
          throw new IllegalStateException("Missing restored chunk marker");
        stage = 4;
      } else if (stage == 4) {
        String[] types = {
          "roadblock", "shipment", "drug_lab", "checkpoint", "extraction", "blacksite"
        };
        // Six types with four seeds each give 24 layouts; once all pass, the old mission is marked
        // COMPLETE and a new one goes into the search path.
        if (layout >= types.length * 4) {
          // Move on to full mission lifecycles through the real search and placement path.
          var service = ArmedMod.service;
          service.settings.minDistance = 64;
          service.settings.maxDistance = 128;
          service.settings.spawnDistance = 0;
          mission.phase = Contracts.Phase.COMPLETE;
          mission =
              new Contracts.Mission(
                  new Contracts.Party(UUID.randomUUID()),
                  "roadblock",
                  "minecraft:overworld",
                  System.currentTimeMillis());
          service.state.register(mission);
          stage = 7;
          return;
        }
        mission.type = types[layout / 4];
        // Seeds for each type are 0, 7919, 15838 and 23757.
        journal = WorldJournal.prepare(level, mission, (layout % 4) * 7919);
        for (var cell : journal.cells) {
          var p = BlockPos.m_122022_(cell.pos);
          // Every journal cell must stay within ±22 blocks horizontally and inside the vertical
          // band set by TerrainSite.
          if (Math.abs(p.m_123341_() - mission.x) > 22
              || Math.abs(p.m_123343_() - mission.z) > 22
              || p.m_123342_() < mission.y + TerrainSite.BOTTOM
              || p.m_123342_() > mission.y + TerrainSite.TOP)
            throw new IllegalStateException("POI escaped journal envelope");
        }
        stage = 5;
      } else if (stage == 5) {
        if (!journal.step(level, false, 1024)) return;
        // Layout 2 (roadblock, seed 15838) round-trips the journal through JSON and sets recovery,
        // so restoration runs on a deserialized copy.
        if (layout == 2) {
          // Simulate a crash between completed bulk placement and the next durable restore step.
          journal = ArmedMod.JSON.fromJson(ArmedMod.JSON.toJson(journal), WorldJournal.class);
          journal.recovery = true;
        }
        journal.cursor = 0;
        stage = 6;
      } else if (stage == 6) {
        if (!journal.step(level, true, 1024)) return;
        if (!journal.conflicts.isEmpty())
          throw new IllegalStateException("POI restore conflicts " + mission.type);
        for (var c : journal.cells)
          if (!WorldJournal.state(level.m_8055_(BlockPos.m_122022_(c.pos)))
              .equals(c.before))
            throw new IllegalStateException("POI restore mismatch " + mission.type);
        layout++;
        stage = 4;
      } else if (stage == 7) {
        var service = ArmedMod.service;
        var leader = FakePlayerFactory.get(level, new GameProfile(mission.leader, "ContractSmoke"));
        leader.m_7678_(512.0, 80, 512.0, 0, 0);
        // A SEARCHING result keeps the stage, so the search is retried on the next tick; any other
        // phase except PLACING fails the test.
        service.search(mission, leader);
        if (mission.phase == Contracts.Phase.PLACING) stage = 8;
        else if (mission.phase != Contracts.Phase.SEARCHING)
          throw new IllegalStateException("Actual mission search failed: " + mission.diagnostic);
      } else if (stage == 8) {
        ArmedMod.service.place(mission);
        // place is called on each tick until the mission reaches TRAVEL.
        if (mission.phase != Contracts.Phase.TRAVEL) return;
        var service = ArmedMod.service;
        // Activation must have started a cooldown for the leader and released every chunk held for
        // the search.
        if (service.state.remaining(mission.leader, System.currentTimeMillis()) <= 0)
          throw new IllegalStateException("Successful activation did not persist cooldown");
        if (service.heldSearchChunks() != 0)
          throw new IllegalStateException("Search ticket leaked after reservation");
        var leader = FakePlayerFactory.get(level, new GameProfile(mission.leader, "ContractSmoke"));
        // Moving the leader onto the mission point and calling approach must produce ACTIVE with
        // the configured enemy count.
        leader.m_7678_(mission.x + 0.5, mission.y, mission.z + 0.5, 0, 0);
        service.approach(leader);
        if (mission.phase != Contracts.Phase.ACTIVE
            || mission.enemies.size() != service.settings.mission(mission.type).enemies)
          throw new IllegalStateException("NPC activation failed " + mission.type);
        // The first lifecycle completes the objective and reward; the others cancel after activation.
        if (cycles == 0) {
          // Entities are removed and the enemy list is cleared before the objective is called, so
          // the objective is tested with no enemies left.
          for (var id : mission.enemies) {
            var e = level.m_8791_(id);
            if (e != null) e.m_146870_();
          }
          mission.enemies.clear();
          service.objective(leader, new BlockPos(mission.x, mission.y, mission.z + 5));
          if (!mission.success || mission.rewardItems.isEmpty())
            throw new IllegalStateException("Roadblock objective/reward not completed");
        } else service.cancel(mission, "CI repeated activation test");
        stage = 9;
      } else if (stage == 9) {
        var service = ArmedMod.service;
        if (mission.phase == Contracts.Phase.CONFLICT)
          throw new IllegalStateException("Generated mission restoration conflicted");
        // Waits until the mission ends, failing at once if restoration reports CONFLICT.
        if (!mission.ended()) return;
        // After cleanup the area must be free within 64 blocks and no search chunks may still be
        // held.
        if (!service.state.free(mission.world, mission.x, mission.z, 64)
            || service.heldSearchChunks() != 0)
          throw new IllegalStateException("Stale reservation or search tickets after cleanup");
        ArmedMod.LOG.info("ARMED_SMOKE repeated lifecycle {} passed for {}", cycles, mission.type);
        // cycles 1 to 5 take shipment through blacksite for the same leader, so together with
        // cycle 0 each of the six types runs once.
        if (++cycles < 6) {
          String[] all = {
            "roadblock", "shipment", "drug_lab", "checkpoint", "extraction", "blacksite"
          };
          mission = new Contracts.Mission(
              new Contracts.Party(mission.leader), all[cycles], "minecraft:overworld", System.currentTimeMillis());
          service.state.register(mission);
          stage = 7;
        } else {
          // A fresh party whose failed search must not consume the fee or enter cooldown.
          mission =
              new Contracts.Mission(
                  new Contracts.Party(UUID.randomUUID()),
                  "roadblock",
                  "minecraft:overworld",
                  System.currentTimeMillis());
          service.state.register(mission);
          // Restricting biomes to one test value with a search budget of 2 makes the search for
          // this fresh party fail.
          service.settings.biomes = List.of("caltevel:test_disallowed");
          service.settings.searchBudget = 2;
          stage = 10;
        }
      } else if (stage == 10) {
        var service = ArmedMod.service;
        var leader =
            FakePlayerFactory.get(level, new GameProfile(mission.leader, "RejectedSmoke"));
        leader.m_7678_(512.0, 80, 512.0, 0, 0);
        service.search(mission, leader);
        if (mission.phase == Contracts.Phase.PLACING)
          throw new IllegalStateException("Disallowed biome accepted");
        // The search is repeated each tick until CLEANUP; at that point no fee may be taken, no
        // cooldown may remain and no search chunk may still be held.
        if (mission.phase != Contracts.Phase.CLEANUP) return;
        if (mission.fee != Contracts.Payment.NONE
            || service.state.remaining(mission.leader, System.currentTimeMillis()) != 0
            || service.heldSearchChunks() != 0)
          throw new IllegalStateException("Failed search consumed fee/cooldown or leaked tickets");
        stage = 11;
      } else if (stage == 11) {
        // Waits for CLEANUP to reach CANCELLED before the delegated smoke tests start.
        if (mission.phase != Contracts.Phase.CANCELLED) return;
        FactionSmoke.start();
        stage = 12;
      } else if (stage == 12) {
        // Each delegated tick returns true once its own checks have finished, and only then does
        // the next test start.
        if (!FactionSmoke.tick()) return;
        RoamingSmoke.start();
        stage = 13;
      } else if (stage == 13) {
        if (!RoamingSmoke.tick()) return;
        EvolutionSmoke.start();
        stage = 14;
      } else if (stage == 14) {
        if (!EvolutionSmoke.tick()) return;
        finish(
            true,
            "Six mission lifecycles, cleared active state, completed reward, failed-search safety, terrain fixtures, TaCZ firing, 24 POI restores; faction dormancy/wake and three settlement tiers with complete restoration passed.");
      }
    } catch (Throwable e) {
      // Catching Throwable makes any error, including the timeout, end the run with a failing
      // result.
      ArmedMod.LOG.error("ARMED_SMOKE failed", e);
      finish(false, e.toString());
    }
  }

  private static void finish(boolean success, String message) {
    try {
      // Writes success, message and the total tick count to smoke-result.json in the working
      // directory; if the write fails it is only logged and the shutdown still goes ahead.
      Files.writeString(
          Path.of("smoke-result.json"),
          ArmedMod.JSON.toJson(Map.of("success", success, "message", message, "ticks", ticks)));
    } catch (Exception e) {
      ArmedMod.LOG.error("Cannot write smoke result", e);
    }
    ArmedMod.LOG.info("ARMED_SMOKE {} {}", success ? "PASS" : "FAIL", message);
    var current = server;
    // server is set to null before the shutdown call, so any later tick returns at its null guard.
    server = null;
    current.m_7570_(false);
  }
}
