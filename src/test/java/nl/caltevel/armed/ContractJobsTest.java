/*
 * Drives the contract service end to end the way a player reaches it: each line goes to the
 * Launcher `g` as text (commands, "as" for another player, "packet" for a client action, "wait" to
 * tick), and the assertions then read `ArmedMod.service` and the world directly. Every test shares
 * one server, level and Dev's UUID, set up once in `start()`. The helpers chain `take` (start at
 * the board), `contract` (site built, TRAVEL), `travel` (squad spawned, ACTIVE) and `npcs`, while
 * `end` and `idle` clear a player's mission first. Tests lean on state left by others: Bob stays
 * logged in, and the cached `fight` roadblock is reused by the combat tests.
 */
package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.EntityKineticBullet;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import nl.caltevel.armed.client.ContractScreen;
import nl.caltevel.armed.core.Contracts.Mission;
import nl.caltevel.armed.core.Contracts.Payment;
import nl.caltevel.armed.core.Contracts.Phase;
import nl.caltevel.armed.core.Progression;
import org.junit.jupiter.api.*;
import standin.Launcher;

/** The contract jobs as the player reaches them: lines typed to the launcher, the service as the mod joins it. */
class ContractJobsTest {
    /**
     * `fight` caches Dev's ACTIVE roadblock so the combat tests build one site instead of one
     * each; `fight()` replaces it once its phase is no longer ACTIVE.
     */
    static Launcher g; static ServerLevel level; static UUID dev; static Mission fight;
    /**
     * Reads the service field on every call rather than holding it in a field of the test.
     */
    static MissionService s() { return ArmedMod.service; }

    /**
     * Placing the board at 2 63 0 puts its lower half at y 64, which is the block `take` and the
     * refusal test use at 2 64 0; Bob is logged in here because later tests send his packets
     * without logging him in.
     */
    @BeforeAll static void start() throws Exception { g = TestHost.server(); level = g.player.m_284548_(); dev = g.player.m_20148_(); g.run("gzmission admin giveboard Dev"); g.run("place 2 63 0"); g.run("login Bob"); }
    @AfterAll static void stop() { TestHost.stop(); }

    /**
     * Dev is the launcher's own player, so his lines go through unchanged; anyone else's line is
     * prefixed with "as <name>".
     */
    static String as(String who, String line) { return g.run(who.equals("Dev") ? line : "as " + who + " " + line); }
    // The service drops a player's actions less than 200 ms apart, as it does a double click.
    static String packet(String who, String line) throws Exception { Thread.sleep(210); return as(who, "packet " + line); }
    /**
     * Looks the name up among online players, so it only works while that player is logged in.
     */
    static UUID id(String who) { return g.server.m_6846_().m_11255_(who).m_20148_(); }
    /**
     * Ticks one "wait 1" at a time and stops as soon as `done` holds, so a fast phase change costs
     * no extra ticks. All output from those ticks is returned, so chat sent during the wait can be
     * asserted on. The final check fails the test if the condition never held within `ticks`.
     */
    static String until(BooleanSupplier done, int ticks) { var out = new StringBuilder(); for (int i = 0; i < ticks && !done.getAsBoolean(); i++) out.append(g.run("wait 1")); assertTrue(done.getAsBoolean(), "not within " + ticks + " ticks"); return out.toString(); }
    /**
     * A mission already in CLEANUP is not cancelled again; it is left to finish, and the wait of
     * up to 400 ticks covers the restoration either way.
     */
    static void end(Mission m) throws Exception { if (m.phase != Phase.CLEANUP && !m.ended()) s().adminCancel(m.id); until(m::ended, 400); }
    /**
     * Needed before any start, because a player with an active mission would get a reply other
     * than the one `take` expects.
     */
    static void idle(String who) throws Exception { var old = s().state.active(id(who)); if (old != null) end(old); }
    /** The site's cells read as the flat world again: air above 63, grass, dirt, stone. */
    static void flat(ServerLevel level, Mission m) {
        // Walks every cell within GUARD of the centre on x and z, from y + BOTTOM to y + TOP, and
        // picks the expected layer by absolute height: y 61, for example, is neither above 63 nor
        // 63 itself but is above 59, so it must hold the third layer. The message gives the
        // failing coordinates.
        for (int x = m.x - StructurePlans.GUARD; x <= m.x + StructurePlans.GUARD; x++) for (int z = m.z - StructurePlans.GUARD; z <= m.z + StructurePlans.GUARD; z++) for (int y = m.y + TerrainSite.BOTTOM; y <= m.y + TerrainSite.TOP; y++)
            assertEquals((y > 63 ? Blocks.f_50016_ : y == 63 ? Blocks.f_50440_ : y > 59 ? Blocks.f_50493_ : Blocks.f_50069_), level.m_8055_(new BlockPos(x, y, z)).m_60734_(), x + " " + y + " " + z);
    }
    /**
     * Clears the player's mission and cooldown, stands them at 0.5 64 0.5 and opens the board at 2
     * 64 0, because the refusal test shows a start without an opened nearby board is refused. The
     * mission it returns is still in SEARCHING.
     */
    static Mission take(String who, String type) throws Exception {
        idle(who);
        g.run("gzmission admin cooldown reset " + who); g.run("tp " + who + " 0.5 64 0.5"); as(who, "use 2 64 0");
        assertTrue(packet(who, "start " + type).contains("Preparing a temporary mission site. Entry fee is charged only after a site is reserved."));
        return s().state.active(id(who));
    }
    // Taken at the board and ticked until the site is built.
    static Mission contract(String who, String type) throws Exception { var m = take(who, type); until(() -> m.phase == Phase.TRAVEL, 3000); return m; }
    /**
     * Standing 30 blocks south of the centre is close enough for the site to go ACTIVE within 60
     * ticks, while 60 blocks away keeps it in TRAVEL.
     */
    static List<ArmedNPC> travel(String who, Mission m) { g.run("tp " + who + " " + m.x + " " + m.y + " " + (m.z - 30)); until(() -> m.phase == Phase.ACTIVE, 60); return npcs(m); }
    /**
     * Resolves each enemy UUID in the level and casts it; an entity that is no longer there gives
     * null in the list.
     */
    static List<ArmedNPC> npcs(Mission m) { return m.enemies.stream().map(e -> (ArmedNPC) level.m_8791_(e)).toList(); }
    /**
     * Hits with a damage source built from Dev with an amount of 1000, so any living entity passed
     * in is treated as Dev's kill.
     */
    static void kill(LivingEntity e) { e.m_6469_(g.player.m_269291_().m_269333_(g.player), 1000); }
    static String use(int x, int y, int z) { return g.run("use " + x + " " + y + " " + z); }
    static BlockState at(int x, int y, int z) { return level.m_8055_(new BlockPos(x, y, z)); }
    // An ACTIVE roadblock of Dev's, shared by the combat tests.
    static Mission fight() throws Exception { if (fight == null || fight.phase != Phase.ACTIVE) travel("Dev", fight = contract("Dev", "roadblock")); else g.run("tp Dev " + fight.x + " " + fight.y + " " + (fight.z - 30)); return fight; }

    /**
     * Builds a client `Minecraft` when none exists and switches `FMLEnvironment.dist` to CLIENT
     * only for this test, restoring both in `finally` so the server-side tests are unaffected. The
     * screen's private `data` field is read by reflection. "refresh" must swap in a new snapshot
     * object while keeping the same screen open, and after the screen is closed the bare
     * "gzmission" command reopens it. Using 2 65 0, the upper half, opens the board as well.
     */
    @Test void boardSnapshotListsTheSixContractsAndRefreshes() throws Exception {
        Minecraft mc = Minecraft.m_91087_() != null ? Minecraft.m_91087_() : new Minecraft(FMLPaths.GAMEDIR.get().toFile(), 854, 480);
        Dist dist = FMLEnvironment.dist; FMLEnvironment.dist = Dist.CLIENT; mc.connect(level, g.player);
        try {
            g.run("tp Dev 0.5 64 0.5"); use(2, 65, 0);
            var screen = assertInstanceOf(ContractScreen.class, mc.f_91080_); var data = ContractScreen.class.getDeclaredField("data"); data.setAccessible(true);
            List<String> ids = List.of("roadblock", "shipment", "drug_lab", "checkpoint", "extraction", "blacksite");
            JsonObject shown = (JsonObject) data.get(screen);
            assertEquals(ids, shown.getAsJsonArray("contracts").asList().stream().map(c -> c.getAsJsonObject().get("id").getAsString()).toList());
            for (String id : ids) assertTrue(Files.exists(FMLPaths.CONFIGDIR.get().resolve("caltevel-armed-npcs/missions/" + id + ".json")), id);
            packet("Dev", "refresh");
            assertSame(screen, mc.f_91080_); assertNotSame(shown, data.get(screen));
            mc.m_91152_(null); g.run("gzmission");
            assertInstanceOf(ContractScreen.class, mc.f_91080_);
        } finally { mc.disconnect(); FMLEnvironment.dist = dist; }
    }

    /**
     * The placed state's string is cut down to its "half=" value, so the list reads lower, upper
     * only when both blocks are the board. Breaking either half clears both and leaves exactly one
     * board item within 8 blocks. With stone at 12 65 10, placing at 12 63 10 puts nothing at y
     * 64.
     */
    @Test void boardPlacesBothHalvesAndBreaksAsOne() {
        g.run("tp Dev 8.5 64 8.5"); g.run("clear Dev"); g.run("gzmission admin giveboard Dev"); g.run("place 10 63 10");
        assertEquals(List.of("lower", "upper"), List.of(at(10, 64, 10), at(10, 65, 10)).stream().map(b -> b.m_60734_() == Content.BOARD.get() ? b.toString().replaceAll(".*half=(\\w+).*", "$1") : "-").toList());
        assertTrue(g.run("break 10 65 10").contains("broken"));
        assertTrue(at(10, 64, 10).m_60795_() && at(10, 65, 10).m_60795_());
        assertEquals(1, level.m_6443_(ItemEntity.class, g.player.m_20191_().m_82400_(8), e -> e.m_32055_().m_41720_() == Content.BOARD_ITEM.get()).size());
        g.run("clear Dev"); g.run("gzmission admin giveboard Dev"); g.run("place 10 63 10"); g.run("break 10 64 10");
        assertTrue(at(10, 64, 10).m_60795_() && at(10, 65, 10).m_60795_());
        g.run("setblock 12 65 10 minecraft:stone"); g.run("clear Dev"); g.run("gzmission admin giveboard Dev"); g.run("place 12 63 10");
        assertTrue(at(12, 64, 10).m_60795_(), "no room for the upper half");
    }

    /**
     * The steps run in order against one party. After "leave" Cat can be invited again, and
     * "reject" removes that invitation so the next "accept" fails. "remove" from a non-leader is
     * refused, while the leader's removes Eve. Cat and Eve log out at the end so they do not stay
     * online for later tests.
     */
    @Test void partyInvitesAcceptsLeavesRemovesAndRejects() throws Exception {
        idle("Dev");
        g.run("login Cat"); g.run("login Eve"); UUID cat = id("Cat"), eve = id("Eve");
        assertTrue(packet("Dev", "invite Nobody").contains("[chat Dev] [GZ Contracts] Player unavailable or already in team"));
        assertTrue(packet("Dev", "invite Cat").contains("[chat Cat] [GZ Contracts] Dev invited you. Open a mission board to accept."));
        packet("Cat", "accept " + dev);
        assertEquals(List.of(dev, cat), s().state.party(dev).members);
        assertTrue(packet("Cat", "invite Eve").contains("Leader only"));
        assertTrue(packet("Dev", "invite Cat").contains("Player unavailable or already in team"));
        packet("Cat", "leave"); packet("Dev", "invite Cat"); packet("Cat", "reject");
        assertTrue(packet("Cat", "accept " + dev).contains("No open invitation from this party"));
        packet("Dev", "invite Eve"); packet("Eve", "accept " + dev);
        assertEquals(List.of(dev, eve), s().state.party(dev).members);
        assertTrue(packet("Eve", "remove " + dev).contains("Cannot remove player"));
        packet("Dev", "remove " + eve);
        assertEquals(List.of(dev), s().state.party(dev).members);
        g.run("logout Cat"); g.run("logout Eve");
    }

    /**
     * Each refusal is tried alone, in the order the replies name them. `threshold(4)` is 25 * 4 *
     * 3 = 300 XP, and `level(300)` stays at 4 because level 5 needs 500, so shipment's level 5
     * gate refuses. A cooldown ending 30 minutes from now is reported as "30 minutes". No refusal
     * may leave an active mission.
     */
    @Test void startIsRefusedAwayFromTheBoardBelowTheLevelOrOnCooldown() throws Exception {
        idle("Dev");
        g.run("gzmission admin cooldown reset Dev"); g.run("tp Dev 0.5 64 0.5"); use(2, 64, 0); g.run("tp Dev 12 64 0");
        assertTrue(packet("Dev", "start roadblock").contains("Open a nearby Mission Board first"));
        g.run("tp Dev 0.5 64 0.5");
        assertTrue(packet("Dev", "start nothing").contains("Unknown contract"));
        s().state.experience.put(dev, Progression.threshold(4));
        assertTrue(packet("Dev", "start shipment").contains("Contract requires level 5 for every teammate (lowest-level member must qualify)"));
        s().state.cooldowns.put(dev, System.currentTimeMillis() + 30 * 60_000L);
        assertTrue(packet("Dev", "start roadblock").contains("Teammate cooldown: 30 minutes"));
        assertNull(s().state.active(dev));
    }

    /**
     * The distance is measured on x and z from where Dev stood at the start and must fall between
     * 255 and 1201 blocks. Reaching PLACING must already have written `poi-<id>.json` and a
     * `contracts.json` showing that phase into the world save's mod folder.
     */
    @Test void searchReservesASiteInTheDistanceBandAndJournalsIt() throws Exception {
        var m = take("Dev", "roadblock"); var from = g.player.m_20182_();
        assertEquals(Phase.SEARCHING, m.phase);
        until(() -> m.phase == Phase.PLACING, 2000);
        double d = Math.hypot(m.x - from.f_82479_, m.z - from.f_82481_);
        assertTrue(d >= 255 && d <= 1201, "distance " + d);
        var dir = g.server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_).resolve("caltevel-armed-npcs");
        assertTrue(Files.exists(dir.resolve("poi-" + m.id + ".json")));
        assertTrue(Files.readString(dir.resolve("contracts.json")).contains("\"phase\": \"PLACING\""));
        end(m);
    }

    /**
     * `said` holds the chat printed while ticking toward TRAVEL, so the activation line with the
     * site's coordinates must appear during that wait. More than 59 minutes of cooldown left shows
     * that the cooldown starts at placement.
     */
    @Test void placementBuildsTheJournalledSiteAndStartsTheCooldown() throws Exception {
        var m = take("Dev", "roadblock");
        String said = until(() -> m.phase == Phase.TRAVEL, 3000);
        assertTrue(said.contains("[chat Dev] [GZ Contracts] Contract activated: " + m.x + ", " + m.y + ", " + m.z + ". Travel to the site."), said);
        assertEquals(Blocks.f_50618_, at(m.x, m.y, m.z + 5).m_60734_(), "cargo barrel");
        assertTrue(s().state.remaining(dev, System.currentTimeMillis()) > 59 * 60_000L);
        end(m);
    }

    /**
     * After 40 ticks 60 blocks away the mission must still be in TRAVEL. Each of the four squad
     * members must carry this mission's id and get its gun from the bandit role list by `variant()
     * % 6`, loaded as current ammo 0, dummy ammo 120 and SEMI fire mode. After `end`, every squad
     * entity must be removed.
     */
    @Test void travelSpawnsTheSquadArmedWithTaczGuns() throws Exception {
        var m = contract("Dev", "roadblock");
        g.run("tp Dev " + m.x + " " + m.y + " " + (m.z - 60)); g.run("wait 40");
        assertEquals(Phase.TRAVEL, m.phase, "60 blocks away");
        var squad = travel("Dev", m);
        assertEquals(4, squad.size());
        var guns = s().settings.faction("bandits").roleGuns;
        for (ArmedNPC n : squad) {
            assertEquals(m.id, n.mission); assertEquals(24, n.m_21233_()); assertEquals(2, n.m_21230_());
            ItemStack gun = n.m_21205_(); IGun i = IGun.getIGunOrNull(gun);
            assertEquals(guns.get(n.variant() % 6), i.getGunId(gun).toString());
            assertEquals(List.of(0, 120, "SEMI"), List.of(i.getCurrentAmmoCount(gun), i.getDummyAmmoAmount(gun), gun.m_41783_().m_128461_("GunFireMode")));
        }
        end(m);
        assertTrue(squad.stream().allMatch(LivingEntity::m_213877_), "a mission NPC goes with its mission");
    }

    /**
     * `threshold(40)` is 25 * 40 * 39 = 39,000 XP, enough for shipment, extraction and the drug
     * lab in turn. Each contract sets a different objective: shipment needs the cargo and then the
     * marker 14 blocks north, extraction needs the guards dead before the prisoner is freed and
     * escorted, and the lab needs both pieces of equipment and the squad dead before the cargo is
     * accepted.
     */
    @Test void objectivesAdvanceAsEachContractSetsThem() throws Exception {
        s().state.experience.put(dev, Progression.threshold(40));
        var m = contract("Dev", "shipment"); travel("Dev", m);
        assertTrue(use(m.x, m.y, m.z + 5).contains("Cargo secured. Reach the extraction marker north of the compound."));
        g.run("tp Dev " + m.x + " " + m.y + " " + (m.z - 14)); until(() -> m.success, 40);
        var extraction = contract("Dev", "extraction"); var guards = travel("Dev", extraction);
        assertTrue(g.run("interact " + extraction.prisoner).contains("Neutralize the guards before freeing the prisoner."));
        guards.forEach(ContractJobsTest::kill);
        assertTrue(g.run("interact " + extraction.prisoner).contains("Prisoner freed. Escort to " + extraction.x + ", " + (extraction.z - 14)));
        // Dev leads the prisoner out by its doorway into the street, then down the street to the marker.
        var prisoner = level.m_8791_(extraction.prisoner); g.run("tp Dev " + (extraction.x - 2) + " " + extraction.y + " " + extraction.z); until(() -> prisoner.m_20270_(g.player) < 2, 300);
        g.run("tp Dev " + extraction.x + " " + extraction.y + " " + (extraction.z - 14)); until(() -> extraction.success, 300);
        var lab = contract("Dev", "drug_lab"); var squad = travel("Dev", lab);
        assertTrue(use(lab.x - 5, lab.y, lab.z + 7).contains("Security equipment secured: 1/2"));
        squad.forEach(ContractJobsTest::kill);
        assertTrue(use(lab.x, lab.y, lab.z + 5).contains("Complete the listed objectives before securing the cargo."));
        assertTrue(use(lab.x + 5, lab.y, lab.z + 7).contains("Security equipment secured: 2/2"));
        use(lab.x, lab.y, lab.z + 5); assertTrue(lab.success);
    }

    /**
     * 2,304 stone is 36 stacks of 64, so the inventory has no room and the reply must report the
     * item rewards as waiting for free slots. With no economy present, cash stays pending and the
     * claim state stays NONE, while XP rises by 150 and completions by one. Once the stone is
     * cleared, a claim sets CONFIRMED and hands out exactly the assigned items.
     * `RewardRules.payable` accepts only NONE or FAILED, so a second claim after CONFIRMED must
     * leave the inventory unchanged.
     */
    @Test void completionGivesXpAndRewardsAndClaimHandsOutWhatIsPending() throws Exception {
        var m = contract("Dev", "roadblock"); var squad = travel("Dev", m);
        long xp = s().state.experience.getOrDefault(dev, 0L); int done = s().state.completions.getOrDefault(dev, 0);
        assertTrue(use(m.x, m.y, m.z + 5).contains("Complete the listed objectives before securing the cargo."));
        squad.forEach(ContractJobsTest::kill);
        g.run("clear Dev"); g.run("give Dev minecraft:stone 2304");
        String said = use(m.x, m.y, m.z + 5); var items = m.rewardItems.get(dev);
        assertTrue(said.contains("[GZ Contracts] Contract complete. Rewards assigned; site restoration started."), said);
        assertTrue(said.contains("Your $" + m.moneyAmounts.get(dev) + " cash reward is pending Vault; claim again after the economy is available."));
        assertTrue(said.contains("Free " + items.size() + " inventory slots and use /gzmission claim. Any confirmed cash payment will not repeat."));
        assertEquals(List.of(xp + 150, done + 1L), List.of(s().state.experience.get(dev), (long) s().state.completions.get(dev)));
        assertEquals(Payment.NONE, m.rewards.get(dev));
        g.run("clear Dev minecraft:stone"); Thread.sleep(210); g.run("gzmission claim");
        assertEquals(Payment.CONFIRMED, m.rewards.get(dev));
        assertEquals(items, inventory());
        Thread.sleep(210); g.run("gzmission claim");
        assertEquals(items, inventory(), "claimed once");
        until(() -> m.phase == Phase.COMPLETE, 400);
    }
    /**
     * Turns each non-empty stack into its full tag string, so the comparison checks count and tag
     * data as well as item type.
     */
    static List<String> inventory() { return g.player.m_150109_().f_35974_.stream().filter(i -> !i.m_41619_()).map(i -> i.m_41739_(new CompoundTag()).toString()).toList(); }

    /**
     * Runs three cancellations in turn. A non-leader's cancel is refused and the leader's
     * succeeds. Bob's roadblock, given an inactivity deadline already past, ends with the
     * inactivity reason while he is logged out. The last one moves `allOfflineSince` back 15
     * minutes after Bob logs out and must end as CANCELLED with the all-offline reason; Bob logs
     * back in after each.
     */
    @Test void leaderAbandonInactivityAndAllOfflineCancel() throws Exception {
        var m = contract("Dev", "roadblock");
        assertTrue(packet("Bob", "cancel").contains("Only mission leader may cancel"));
        assertTrue(packet("Dev", "cancel").contains("[chat Dev] [GZ Contracts] Cancelled by party leader"));
        until(m::ended, 400); assertEquals(List.of(Phase.CANCELLED, "Cancelled by party leader"), List.of(m.phase, m.diagnostic));
        // Saved deadlines as they stand 45 minutes without a kill, and 15 minutes after the last member left.
        var b = contract("Bob", "roadblock"); b.inactivityDeadline = System.currentTimeMillis() - 1;
        g.run("logout Bob"); until(b::ended, 400); g.run("login Bob");
        assertEquals("Contract inactivity timeout", b.diagnostic);
        var o = contract("Bob", "roadblock"); var squad = travel("Bob", o);
        g.run("logout Bob"); assertTrue(o.allOfflineSince > 0);
        o.allOfflineSince -= 15 * 60_000L; kill(squad.get(0));
        until(o::ended, 400); g.run("login Bob");
        assertEquals(List.of(Phase.CANCELLED, "All participants offline"), List.of(o.phase, o.diagnostic));
    }

    /**
     * A mission ended without changes must leave the flat ground behind. Replacing the block at
     * the barrel's spot before cancelling makes restoration stop in CONFLICT with one position,
     * and protection is released, so another site block can then be broken. Admin cleanup ends the
     * mission but leaves the changed block where it is.
     */
    @Test void cleanupRestoresTheSiteOrHoldsItInConflict() throws Exception {
        var m = contract("Dev", "roadblock"); travel("Dev", m); end(m);
        flat(level, m);
        var c = contract("Dev", "roadblock");
        g.run("setblock " + c.x + " " + c.y + " " + (c.z + 5) + " minecraft:gold_block"); packet("Dev", "cancel");
        until(() -> c.phase == Phase.CONFLICT, 400);
        assertEquals("Restoration conflict at 1 positions. Journal retained for admin repair; construction protection released.", c.diagnostic);
        assertTrue(g.run("break " + c.x + " " + c.y + " " + (c.z - 5)).contains("broken"), "no protection in conflict");
        g.run("gzmission admin cleanup " + c.id); until(c::ended, 400);
        assertEquals(Blocks.f_50074_, at(c.x, c.y, c.z + 5).m_60734_(), "the changed block is left");
    }

    /**
     * The barrel must survive both a break and an explosion inside the live site. The blast 30
     * blocks east must break ground. The `finally` puts every block of the 17-block cube back and
     * removes all dropped items within 12 blocks, whether or not the assertion passed. Dirt placed
     * 20 blocks east and 15 up must not appear while the site is live.
     */
    @Test void aLiveSiteCannotBeBrokenBuiltOnOrBlownUp() throws Exception {
        var m = contract("Dev", "roadblock"); int x = m.x, y = m.y, z = m.z;
        assertTrue(g.run("break " + x + " " + y + " " + (z + 5)).contains("cancelled"));
        g.run("explode " + x + " " + y + " " + (z + 5));
        assertEquals(Blocks.f_50618_, at(x, y, z + 5).m_60734_());
        // Outside the site the blast breaks blocks; the crater and its drops go again, so no later site lands on them.
        BlockPos blast = new BlockPos(x + 30, y - 1, z); Map<BlockPos, BlockState> ground = new HashMap<>();
        for (BlockPos q : BlockPos.m_121940_(blast.m_7918_(-8, -8, -8), blast.m_7918_(8, 8, 8))) ground.put(q, level.m_8055_(q));
        g.run("explode " + (x + 30) + " " + (y - 1) + " " + z);
        try { assertTrue(at(x + 30, y - 1, z).m_60795_(), "outside the site the blast breaks blocks"); }
        finally { ground.forEach((q, b) -> level.m_7731_(q, b, 3)); level.m_6443_(ItemEntity.class, new AABB(blast).m_82400_(12), e -> true).forEach(ItemEntity::m_146870_); }
        g.run("clear Dev"); g.run("give Dev minecraft:dirt"); g.run("place " + (x + 20) + " " + (y + 15) + " " + z);
        assertTrue(at(x + 20, y + 15, z).m_60795_());
        end(m);
    }

    /**
     * Bob joins Dev's party so the mission lists both members. While Dev stays online
     * `allOfflineSince` remains 0. Bob's reward state stays NONE until his login delivers the
     * items and sets CONFIRMED.
     */
    @Test void aMemberOfflineAtCompletionGetsTheRewardsAtLogin() throws Exception {
        idle("Dev");
        UUID bob = id("Bob"); g.run("gzmission admin cooldown reset Bob"); packet("Bob", "leave"); packet("Dev", "invite Bob"); packet("Bob", "accept " + dev);
        try {
            var m = contract("Dev", "roadblock"); assertEquals(List.of(dev, bob), m.members);
            g.run("logout Bob"); assertEquals(0, m.allOfflineSince, "Dev is still there");
            travel("Dev", m).forEach(ContractJobsTest::kill); use(m.x, m.y, m.z + 5);
            assertEquals(Payment.NONE, m.rewards.get(bob));
            assertTrue(g.run("login Bob").contains("[chat Bob] [GZ Contracts] Item rewards are available."));
            assertEquals(Payment.CONFIRMED, m.rewards.get(bob));
            assertEquals(m.rewardItems.get(bob).size(), g.server.m_6846_().m_11255_("Bob").m_150109_().f_35974_.stream().filter(i -> !i.m_41619_()).count());
        } finally { if (g.server.m_6846_().m_11255_("Bob") == null) g.run("login Bob"); s().state.party(dev).members.remove(bob); }
    }

    /**
     * The 1,200-tick bound covers the slow first hit described above. The check requires a squad
     * member targeting Dev whose dummy ammo has dropped below 120, so the damage came from its
     * gun.
     */
    @Test void theSquadShootsAtParticipants() throws Exception {
        var m = fight(); var squad = npcs(m); g.run("tp Dev " + m.x + " " + m.y + " " + (m.z - 12)); g.player.m_21153_(20);
        // Bandits are the least accurate squad: even from 12 blocks the first hit can take a few hundred ticks.
        until(() -> g.player.m_21223_() < 20, 1200);
        assertTrue(squad.stream().anyMatch(n -> n.m_5448_() == g.player && IGun.getIGunOrNull(n.m_21205_()).getDummyAmmoAmount(n.m_21205_()) < 120));
    }

    /**
     * The health set here is 5, and the test passes once it reaches 13 within 300 ticks.
     */
    @Test void aWoundedNpcRetreatsAndHeals() throws Exception {
        var n = npcs(fight()).get(0); n.m_21153_(5);
        until(() -> n.m_21223_() >= 13, 300);
    }

    /**
     * The test runs at 1500 1500, away from the mission sites. The spawned group's id is read from
     * the command's reply and the group is removed at the end. Dev stands 36 blocks west of the
     * NPC and the zombie is spawned 4 blocks east of it, so the test passes once the zombie takes
     * any damage within 600 ticks.
     */
    @Test void anOpenWorldNpcShootsAZombie() {
        g.run("tp Dev 1500.5 64 1500.5"); g.run("wait 2");
        UUID group = FactionJobsTest.id(g.run("gzmission admin testnpc military"));
        var npc = level.m_6443_(ArmedNPC.class, g.player.m_20191_().m_82400_(16), n -> n.openWorld).get(0); var at = npc.m_20182_();
        g.run("tp Dev " + (at.f_82479_ - 36) + " 64 " + at.f_82481_);
        Zombie zombie = EntityType.f_20501_.m_20615_(level); zombie.m_6034_(at.f_82479_ + 4, 64, at.f_82481_); level.m_7967_(zombie);
        until(() -> zombie.m_21223_() < zombie.m_21233_(), 600);
        g.run("gzfaction cleanup " + group);
    }

    /**
     * The open-world NPC is created but never added to the level, and serves only as the source of
     * one event. Cat is outside the contract, squadmates are spared, and an open-world shooter may
     * not hit a contract NPC. A hit on a participant is scaled from 7 to 7 * 0.35 = 2.45.
     */
    @Test void gunDamageSparesOutsidersAndSquadmatesAndScalesByFaction() throws Exception {
        var squad = npcs(fight()); g.run("login Cat");
        ArmedNPC open = Content.NPC.get().m_20615_(level); open.openWorld = true; open.faction = "cartel";
        assertTrue(shot(squad.get(0), g.server.m_6846_().m_11255_("Cat")).isCanceled(), "not in the contract");
        assertTrue(shot(squad.get(0), squad.get(1)).isCanceled(), "same squad");
        assertTrue(shot(open, squad.get(1)).isCanceled(), "open world on a contract NPC");
        assertEquals(7 * .35F, shot(squad.get(0), g.player).getBaseAmount(), 1e-5);
        g.run("logout Cat");
    }
    /**
     * Posts the pre-damage event with 7 damage on the server side and returns it, so callers can
     * read both the cancel flag and the adjusted amount.
     */
    static EntityHurtByGunEvent.Pre shot(LivingEntity from, LivingEntity to) { var e = new EntityHurtByGunEvent.Pre(to, from, 7, LogicalSide.SERVER); MinecraftForge.EVENT_BUS.post(e); return e; }

    /**
     * Before the hit, the squadmate has no threat. One point of damage to one member must make Dev
     * both that member's target and the threat the service reports for a different member.
     */
    @Test void hurtingOneNpcTurnsTheSquadOnTheAttacker() throws Exception {
        var m = fight(); var squad = npcs(m); g.run("tp Dev " + m.x + " " + m.y + " " + (m.z - 12));
        assertNull(s().squads.threat(squad.get(1), s()));
        squad.get(0).m_6469_(g.player.m_269291_().m_269333_(g.player), 1);
        assertSame(g.player, squad.get(0).m_5448_());
        assertSame(g.player, s().squads.threat(squad.get(1), s()));
    }

    /**
     * A bullet fired by a squad NPC is stored with the mission id under "GZMission". Once the
     * mission has ended, a new bullet carrying that same id must be refused by the level.
     */
    @Test void squadBulletsAreTaggedAndRefusedOnceTheContractEnds() throws Exception {
        var m = fight(); var n = npcs(m).get(0); var bullet = new EntityKineticBullet(n);
        assertTrue(level.m_7967_(bullet));
        assertEquals(m.id, bullet.getPersistentData().m_128342_("GZMission"));
        end(m);
        var late = new EntityKineticBullet(n); late.getPersistentData().m_128362_("GZMission", m.id);
        assertFalse(level.m_7967_(late));
    }

    /**
     * The kill is reported twice, once by the death itself and once by calling `killed` directly,
     * yet kills must rise by exactly one and the enemy list shrink by one. No items may lie within
     * 4 blocks of the body.
     */
    @Test void aKilledSquadMemberCountsOnceAndDropsNothing() throws Exception {
        var m = fight(); var n = npcs(m).get(0); int kills = m.kills, left = m.enemies.size();
        kill(n); s().killed(n); g.run("wait 2");
        assertEquals(List.of(kills + 1, left - 1), List.of(m.kills, m.enemies.size()));
        assertTrue(level.m_6443_(ItemEntity.class, n.m_20191_().m_82400_(4), e -> true).isEmpty());
    }

    /**
     * Checks replies word for word: the list line, the inspect JSON, and the errors for an invalid
     * UUID and an unknown mission. Debug toggles with each call. An inactivity value of 4 is
     * outside 5..1440 and refused, while 30 is taken. A pool chance of 2.0 is refused, and the
     * previous catalog keeps every chance at 1 or below. Both files are written back and reloaded
     * so later tests see the original settings.
     */
    @Test void adminCommandsAnswerAsTheCodeWordsThem() throws Exception {
        var m = contract("Dev", "roadblock");
        assertTrue(g.run("gzmission admin list").contains(m.id + " roadblock TRAVEL"));
        assertTrue(g.run("gzmission admin inspect " + m.id).contains("\"type\": \"roadblock\""));
        assertTrue(g.run("gzmission admin inspect not-a-uuid").contains("An unexpected error occurred trying to execute that command"));
        assertTrue(g.run("gzmission admin cancel not-a-uuid").contains("java.lang.IllegalArgumentException: Invalid UUID string: not-a-uuid"));
        assertTrue(g.run("gzmission admin cleanup " + UUID.randomUUID()).contains("java.lang.IllegalArgumentException: Unknown mission"));
        assertTrue(g.run("gzmission admin cancel " + m.id).contains("[chat Dev] [GZ Contracts] Administrator cleanup"));
        until(m::ended, 400); assertEquals(Phase.CANCELLED, m.phase);
        assertTrue(s().state.cooldowns.containsKey(dev)); g.run("gzmission admin cooldown reset Dev"); assertFalse(s().state.cooldowns.containsKey(dev));
        g.run("clear Dev"); g.run("gzmission admin giveboard Dev");
        assertEquals(Content.BOARD_ITEM.get(), g.player.m_150109_().f_35974_.get(0).m_41720_());
        assertTrue(g.run("gzmission admin debug").contains("Debug=true; Vault=Bukkit unavailable (standalone Forge)"));
        assertTrue(g.run("gzmission admin debug").contains("Debug=false"));
        var general = FMLPaths.CONFIGDIR.get().resolve("caltevel-armed-npcs/general.toml"); String saved = Files.readString(general);
        Files.writeString(general, saved.replace("inactivity_timeout_minutes = 45", "inactivity_timeout_minutes = 4"));
        assertTrue(g.run("gzmission admin reload").contains("java.lang.IllegalArgumentException: inactivity_timeout_minutes outside 5..1440"));
        Files.writeString(general, saved.replace("inactivity_timeout_minutes = 45", "inactivity_timeout_minutes = 30"));
        assertTrue(g.run("gzmission admin reload").contains("Contract configuration reloaded."));
        assertEquals(30, s().settings.inactivity);
        Files.writeString(general, saved); g.run("gzmission admin reload");
        var catalog = FMLPaths.CONFIGDIR.get().resolve("caltevel-armed-npcs/rewards/integrated-catalog.json"); String good = Files.readString(catalog);
        Files.writeString(catalog, good.replaceFirst("\"weapons\": [0-9.]+", "\"weapons\": 2.0"));
        assertTrue(g.run("gzmission admin reload").contains("java.lang.IllegalArgumentException: Invalid pool chance"));
        assertTrue(s().rewardCatalog.preview(s().settings, 50).stream().flatMap(d -> d.loot.stream()).allMatch(x -> x.chance <= 1), "a refused catalog leaves the last good one in use");
        Files.writeString(catalog, good); g.run("gzmission admin reload");
    }
}
