/*
 * Drives faction-life features through the commands, verbs and packets a player uses, on one
 * shared server. Each test moves the player to its own x coordinate (1000 up to 8000), spawns
 * groups with admin commands, and checks command output, group fields and the faction panel. The
 * panel comes from the outbound network hook set at start, which keeps the last snapshot carrying
 * "factionLife". act clears it before each packet, so a null result means no panel reply was sent.
 * snapshot and restored record block states in a box before a test and compare them afterwards, to
 * prove that cleanup puts the terrain back.
 */
package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The faction jobs through the commands, verbs and packets the player uses, on the stand-in host. */
class FactionJobsTest {
    /**
     * State shared by every test in the class; panel is written from the network hook and read by
     * act and the tests.
     */
    static Launcher game; static ServerPlayer p; static ServerLevel l; static FactionLife life; static JsonObject panel;

    @BeforeAll static void start() throws Exception {
        game = TestHost.server(); p = game.player; l = p.m_284548_(); life = ArmedMod.life;
        life.options.explorationSpawnChance = 0; // faction-life.json: no chance encounters, each test places its own groups
        // Every outgoing message passes through this hook; only a Snapshot whose JSON contains
        // "factionLife" replaces panel, and all other messages are ignored.
        SimpleChannel.remote = (to, m) -> { if (m instanceof Network.Snapshot s && s.json().contains("\"factionLife\"")) panel = JsonParser.parseString(s.json()).getAsJsonObject(); };
    }
    /**
     * The hook is reset to a no-op before the host stops, so later sends no longer write into this
     * class's panel.
     */
    @AfterAll static void stop() { SimpleChannel.remote = (to, m) -> {}; TestHost.stop(); }

    static String run(String line) { return game.run(line); }
    /**
     * Takes the first run of 36 hex digits and dashes in the output, so with two UUIDs the first
     * one wins; when there is none, the test fails with the whole output as its message.
     */
    static UUID id(String out) { Matcher m = Pattern.compile("[0-9a-f-]{36}").matcher(out); assertTrue(m.find(), out); return UUID.fromString(m.group()); }
    /**
     * The condition is checked once more after the loop, so one met on the last allowed tick still
     * passes; for example, a limit of 400 runs at most 400 single ticks.
     */
    static void until(BooleanSupplier done, int ticks, String what) { for (int i = 0; i < ticks && !done.getAsBoolean(); i++) game.tick(1); assertTrue(done.getAsBoolean(), what); }
    static void at(double x, double y, double z) { p.m_6021_(x, y, z); game.tick(2); }
    /**
     * Only the first person of the group is used; the result is null when that resident is not
     * loaded in the level.
     */
    static ArmedNPC npc(FactionLife.Group g) { return (ArmedNPC) l.m_8791_(g.people.get(0).id); }
    static String pos(BlockPos q) { return q.m_123341_() + " " + q.m_123342_() + " " + q.m_123343_(); }
    /**
     * Covers 2r+1 columns on each horizontal axis, from TerrainSite.BOTTOM to TerrainSite.TOP
     * relative to the centre; r = 30 gives 61 by 61 columns.
     */
    static Map<BlockPos, BlockState> snapshot(BlockPos c, int r) { Map<BlockPos, BlockState> m = new HashMap<>(); for (BlockPos q : BlockPos.m_121940_(c.m_7918_(-r, TerrainSite.BOTTOM, -r), c.m_7918_(r, TerrainSite.TOP, r))) m.put(q, l.m_8055_(q)); return m; }
    /**
     * Each recorded position must hold the same state again; the failure message names the
     * position.
     */
    static void restored(Map<BlockPos, BlockState> before) { before.forEach((q, b) -> assertEquals(b, l.m_8055_(q), q.toString())); }
    static ItemStack stack(String id, int n) { return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)), n); }
    /**
     * Sums the sizes of all non-empty stacks whose registry id matches, across the inventory list
     * read here, so split stacks are counted together.
     */
    static int count(String id) { return p.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_() && BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString().equals(id)).mapToInt(ItemStack::m_41613_).sum(); }
    /** Thrown by the player (its owner), landing at the resident's feet. */
    static void drop(ItemStack s, ArmedNPC n) { p.m_36176_(s, true).m_6021_(n.m_20185_(), n.m_20186_(), n.m_20189_()); }
    static int standing(String faction) { return life.standing(p.m_20148_(), faction); }
    /** A button of the open faction panel (clicks closer than 500 ms apart are ignored); the panel's response text. */
    static String act(String action) throws Exception { Thread.sleep(510); panel = null; run("packet " + action); return panel == null ? null : panel.get("text").getAsString(); }

    @Test void dialogueShipsEveryTopicTheCodeAsksForAndAGapStopsTheStart() throws Exception {
        Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "dialogue-");
        FactionDialogue d = new FactionDialogue(dir);
        // For each of the six factions and eleven topics, the line must differ from the trust
        // line, which is what a missing topic would fall back to.
        for (String f : List.of("bandits", "organized_crime", "cartel", "military", "elite_military", "mercenaries"))
            for (String t : List.of("tips", "combat", "patrol", "watch", "social", "timber", "mine", "build", "gather", "rest", "salvage"))
                assertNotEquals(d.line(f, "trust", 0, 0), d.line(f, t, 0, 0), f + "/" + t + " falls back to trust");
        // Reads back the book the constructor wrote into the fresh folder under target.
        JsonObject book = JsonParser.parseString(Files.readString(dir.resolve("faction-dialogue.json"))).getAsJsonObject();
        assertTrue(book.getAsJsonObject("bandits").getAsJsonArray("lore").toString().contains("Since the cities emptied"), "aftermath lore merged");
        assertTrue(Files.exists(FMLPaths.CONFIGDIR.get().resolve("caltevel-armed-npcs/faction-dialogue.json")) && life != null);
        // Removing the cartel haven topic and writing the book back makes the next construction
        // throw, naming the missing faction and topic.
        book.getAsJsonObject("cartel").remove("haven");
        Files.writeString(dir.resolve("faction-dialogue.json"), book.toString());
        assertEquals("Missing dialogue cartel/haven", assertThrows(IllegalArgumentException.class, () -> new FactionDialogue(dir)).getMessage());
    }

    @Test void testNpcIsListedAndCleanedUp() {
        at(1000, 64, 0);
        String out = run("gzmission admin testnpc bandits");
        UUID g = id(out); FactionLife.Group group = life.group(g); UUID resident = group.people.get(0).id;
        assertTrue(out.contains("Spawned Bandits test NPC. Group: " + g + " | Remove: /gzfaction cleanup " + g), out);
        assertInstanceOf(ArmedNPC.class, l.m_8791_(resident));
        // The list line shows the group id, faction, ROAMING status, tier 0 and the ADMIN_TEST
        // origin.
        assertTrue(run("gzfaction list").contains(g + " bandits ROAMING tier=0 ADMIN_TEST"));
        run("gzfaction cleanup " + g); game.tick(2);
        assertEquals("REMOVED", group.status); assertNull(l.m_8791_(resident));
        // An unknown UUID and a text that is not a UUID fail differently: the first with the
        // service's exception text, the second with the UUID parse message.
        assertTrue(run("gzfaction cleanup " + UUID.randomUUID()).contains("java.lang.IllegalArgumentException: Unknown faction group"));
        assertTrue(run("gzfaction cleanup camp").contains("Invalid UUID string: camp"));
    }

    @Test void settlementSurveysBuildsGrowsIsProtectedAndCleanupRestoresEveryBlock() throws Exception {
        at(2000, 64, 0);
        // Recorded before the group exists, so the final comparison covers every block the
        // settlement touched within 30 columns.
        Map<BlockPos, BlockState> before = snapshot(new BlockPos(2000, 64, 0), 30);
        String s = "gzmission admin settlement ";
        UUID g = id(run(s + "spawn military")); FactionLife.Group group = life.group(g); BlockPos home = BlockPos.m_122022_(group.home);
        // Building is refused until a survey has completed.
        assertTrue(run(s + "build " + g).contains("Complete safe survey first"));
        run(s + "survey " + g); run(s + "step " + g);
        assertEquals("SURVEYING", group.status);
        // The survey runs over ticks and must reach the BUILD phase within 400.
        until(() -> group.evolution.phase.equals("BUILD"), 400, "survey");
        assertTrue(run(s + "step " + g).contains("state=BUILDING"));
        // The first camp must finish within 2000 ticks, leaving tier 1 and the STORAGE phase.
        until(() -> group.status.equals("SETTLED"), 2000, "first camp");
        assertEquals(1, group.tier); assertEquals("STORAGE", group.evolution.phase);
        assertTrue(run(s + "survey " + g).contains("Already settled"));
        // Setting night switches the routine within 20 ticks; day is set again so the rest of the
        // test runs in daylight.
        run("time set night"); game.tick(20); assertEquals("night shelter", group.evolution.routine); run("time set day");
        // Offline production while asleep, then the cache chest takes the cargo.
        assertTrue(run(s + "offline " + g + " 60").contains("Bounded offline production applied"));
        // Sixty offline minutes leave the group asleep with oak logs in its cargo.
        assertFalse(life.isAwake(group)); assertTrue(group.cargo.getOrDefault("minecraft:oak_log", 0) > 0);
        // storage then step moves the group to MAINTAIN and fills the cache chest; the storage
        // diagnostic is the failure message.
        run(s + "storage " + g); run(s + "step " + g);
        assertEquals("MAINTAIN", group.evolution.phase);
        assertFalse(((Container) l.m_7702_(BlockPos.m_122022_(group.storage.pos))).m_7983_(), group.storage.diagnostic);
        // Speed is bounded to 1..10: 11 is refused and 5 is stored.
        assertTrue(run(s + "speed " + g + " 11").contains("Speed must be 1..10"));
        run(s + "speed " + g + " 5"); assertEquals(5, group.evolution.speed);
        // Pausing also puts the group to sleep; resuming wakes it, and gather sets the GATHER
        // phase.
        run(s + "pause " + g); assertTrue(group.evolution.paused && !life.isAwake(group));
        run(s + "resume " + g); run(s + "gather " + g);
        assertTrue(!group.evolution.paused && life.isAwake(group)); assertEquals("GATHER", group.evolution.phase);
        // grow enters UPGRADE; skip followed by step starts building, and the second tier must
        // settle within 4000 ticks.
        run(s + "grow " + g); assertEquals("UPGRADE", group.evolution.phase);
        run(s + "skip " + g); assertTrue(run(s + "step " + g).contains("state=BUILDING"));
        until(() -> group.status.equals("SETTLED"), 4000, "second tier");
        assertEquals(2, group.tier);
        // The list line reports the phase, home type, tier 2 and the dimension id.
        assertTrue(run(s + "list").contains(g + " military STORAGE homeType=RURAL tier=2 minecraft:overworld"));
        // Inside the camp: no breaking, placing or blasting while residents live.
        game.tick(20);
        // Breaking the block below the home is cancelled.
        assertTrue(run("break " + pos(home.m_7495_())).contains("[break] cancelled"));
        p.m_21008_(InteractionHand.MAIN_HAND, stack("minecraft:stone", 4));
        // Climbs from one block off the home diagonal to the first air cell; placing stone there
        // is refused, so the cell stays air.
        BlockPos free = home.m_7918_(1, 0, 1); while (!l.m_8055_(free).m_60795_()) free = free.m_7494_();
        run("place " + pos(free)); assertTrue(l.m_8055_(free).m_60795_());
        Map<BlockPos, BlockState> camp = snapshot(home, 6);
        // A power-3 TNT-style explosion one block above the home centre; every block within 6
        // columns must be back afterwards.
        l.m_254849_(null, home.m_123341_() + .5, home.m_123342_() + 1, home.m_123343_() + .5, 3F, Level.ExplosionInteraction.TNT);
        restored(camp);
        // A filled cache is never overwritten: the player empties it, then cleanup takes everything back.
        ((Container) l.m_7702_(BlockPos.m_122022_(group.storage.pos))).m_6211_();
        // Cleanup runs only after the test has emptied the cache chest.
        run(s + "cleanup " + g);
        // Cleanup has up to 6000 ticks, after which the whole 30-column area must match the
        // record.
        until(() -> group.status.equals("REMOVED"), 6000, "cleanup");
        restored(before);
    }

    @Test void panelActionsChangeReputationStockAndInventoryThenInviteAndRaid() throws Exception {
        at(3000, 64, 0);
        UUID g = id(run("gzmission admin testnpc military")); FactionLife.Group group = life.group(g);
        ArmedNPC n = npc(group);
        at(n.m_20185_() + 9, n.m_20186_(), n.m_20189_());
        // From 9 blocks away the interaction opens no panel; from 1 block away it does.
        run("interact " + n.m_20148_());
        assertNull(panel, "out of reach");
        at(n.m_20185_() + 1, n.m_20186_(), n.m_20189_());
        run("interact " + n.m_20148_());
        // The panel names the group and lists the six factions.
        assertEquals("Military Group", panel.get("name").getAsString()); assertEquals(6, panel.getAsJsonArray("factions").size());
        assertTrue(List.of("Halt. State your business.", "Civilian, keep your weapon lowered.").contains(panel.get("text").getAsString()));
        String talk = act("life_talk lore");
        // Standing arithmetic in this test: lore talk 0 to 2, a repeated or haven talk adds
        // nothing, the gift adds 5 (to 7) and costs 2 of 40 emeralds, and the food trade adds 2
        // (to 9) for 4 emeralds (38 to 34).
        assertTrue(talk.endsWith(" [Trust improved]"), talk); assertEquals(2, standing("military"));
        assertFalse(act("life_talk haven").contains("[Trust improved]")); assertEquals(2, standing("military"));
        // The first gift is refused while the inventory holds fewer than 2 emeralds.
        assertEquals("You need 2 emeralds.", act("life_gift"));
        p.m_150109_().m_36054_(stack("minecraft:emerald", 40));
        assertEquals("Supplies accepted. Trust improves through consistent help, not repeated gifts.", act("life_gift"));
        assertEquals(7, standing("military")); assertEquals(38, count("minecraft:emerald"));
        // A second gift right away earns no trust and reports a wait.
        assertTrue(act("life_gift").startsWith("They need time before another gift earns trust: "));
        assertEquals("Trade completed. Fair trading builds trust over time.", act("life_trade food"));
        // The food trade hands over 8 cooked beef and leaves the group's food stock at 8.
        assertEquals(8, count("minecraft:cooked_beef")); assertEquals(8, group.food); assertEquals(34, count("minecraft:emerald")); assertEquals(9, standing("military"));
        // The medical trade gives one golden apple and uses the remaining 8 food, so the next food
        // trade reports exhausted supplies.
        act("life_trade medical"); assertEquals(1, count("minecraft:golden_apple")); assertEquals(0, group.food);
        assertEquals("Supplies exhausted; gatherers must restock.", act("life_trade food"));
        // Hiring needs standing 10, and the standing is 9 at this point.
        assertEquals("Hiring requires friendly relations (10).", act("life_hire"));
        // An unknown task name and a task above the current standing are refused with different
        // messages.
        assertEquals("Unknown faction mission.", act("life_task_start fishing"));
        assertEquals("Relationship too low for this mission.", act("life_task_start wood"));
        assertEquals("Started Gather Coal. Drop 16 coal near a faction resident. The NPC picks it up.", act("life_task_start coal"));
        // Only one faction task per player at a time, and reporting before the objective is met is
        // refused.
        assertEquals("Finish or cancel your current faction task first.", act("life_task_start food"));
        assertEquals("Complete the objectives before reporting back.", act("life_task_report"));
        drop(stack("minecraft:coal", 16), n);
        // The resident picks up the dropped coal within 200 ticks; progress reaches 16 and the
        // coal lands in the group's cargo.
        until(() -> life.data.factionTasks.get(p.m_20148_()).progress == 16, 200, "coal delivered");
        assertEquals(16, group.cargo.get("minecraft:coal"));
        // Total item count before the report, so the reward can be shown as a growth of the
        // inventory.
        int items = p.m_150109_().f_35974_.stream().mapToInt(ItemStack::m_41613_).sum();
        assertEquals("Faction mission completed! Relationship improved.", act("life_task_report"));
        // The coal report raises the standing from 9 to 17.
        assertEquals(17, standing("military")); assertTrue(p.m_150109_().f_35974_.stream().mapToInt(ItemStack::m_41613_).sum() > items, "reward");
        // A completed task is on cooldown, and cancelling with no active task is refused.
        assertEquals("This mission is on cooldown.", act("life_task_start coal"));
        assertEquals("No active task with these residents.", act("life_task_cancel"));
        act("life_task_start food"); assertEquals("Faction mission cancelled.", act("life_task_cancel"));
        int emeralds = count("minecraft:emerald");
        // Hiring costs 16 emeralds and records the player on the resident.
        assertEquals("Guard hired. They follow and defend you against hostile creatures while nearby.", act("life_hire"));
        assertEquals(p.m_20148_(), group.people.get(0).hiredBy); assertEquals(emeralds - 16, count("minecraft:emerald"));
        // The group's only resident is now hired, so a second hire finds no guard.
        assertEquals("No guard available.", act("life_hire"));
        // Invitation needs standing 20; the food task with 12 bread then lifts it from 17 to 23.
        assertEquals("Settlement invitation requires relations 20.", act("life_invite"));
        act("life_task_start food"); drop(stack("minecraft:bread", 12), n);
        until(() -> life.data.factionTasks.get(p.m_20148_()).progress == 12, 200, "bread delivered");
        act("life_task_report"); assertEquals(23, standing("military"));
        assertEquals("Started Scouting Run. Reach a point at least 96 blocks from the camp and report back.", act("life_task_start scout"));
        // The player goes 97 blocks along x from the home, past the 96 required, then returns
        // beside the resident; the report raises the standing from 23 to 35.
        at(BlockPos.m_122022_(group.home).m_123341_() + 97, 64, BlockPos.m_122022_(group.home).m_123343_()); at(n.m_20185_() + 1, n.m_20186_(), n.m_20189_());
        assertEquals("Faction mission completed! Relationship improved.", act("life_task_report")); assertEquals(35, standing("military"));
        // Invited: the survey and the journaled camp follow; the camp entrance opens the raid panel.
        Map<BlockPos, BlockState> before = snapshot(BlockPos.m_122022_(group.home), 26);
        assertEquals("Invitation accepted. Checking nearby terrain safely. Growth requires nearby players and gathered timber.", act("life_invite"));
        // Once invited, the group refuses talk while it moves and settles.
        assertEquals("This group is currently unavailable.", act("life_talk lore"));
        until(() -> group.status.equals("SETTLED"), 3000, "invited camp");
        // The door lies 3 blocks along z from the home; the player stands 4 blocks further out
        // before using it.
        BlockPos door = BlockPos.m_122022_(group.home).m_7918_(0, 0, 3);
        at(door.m_123341_() + .5, door.m_123342_(), door.m_123343_() + 4.5);
        run("use " + pos(door));
        assertTrue(panel.get("text").getAsString().startsWith("Settlement entrance. Defeat the defenders"));
        // A raid is refused while any defender lives.
        assertEquals("Defeat all settlement defenders, then raid at the entrance.", act("life_raid"));
        // The resident is looked up again through the group before the 1000-damage hit that kills
        // it.
        n = npc(group); n.m_6469_(l.m_269111_().m_269093_(null), 1000); game.tick(2);
        assertTrue(group.people.get(0).dead);
        run("use " + pos(door));
        assertTrue(panel.get("raidReady").getAsBoolean());
        // The raid succeeds once the entrance panel reports raidReady; it drops the standing from
        // 35 to -5 and marks the raid claimed.
        assertEquals("Settlement raided. Settlement is being removed and terrain restored.", act("life_raid"));
        assertEquals(-5, standing("military")); assertTrue(group.raidClaimed);
        // Removal has up to 4000 ticks, after which the 26-column area must match the record taken
        // before the invitation.
        until(() -> group.status.equals("REMOVED"), 4000, "raided camp removed");
        restored(before);
    }

    @Test void zombiesTaskCountsZombiesThePlayerShootsNearTheCampThenReports() throws Exception {
        at(7000, 64, 0);
        FactionLife.Group group = life.group(id(run("gzmission admin testnpc mercenaries"))); ArmedNPC n = npc(group);
        at(n.m_20185_() + 1, n.m_20186_(), n.m_20189_()); run("interact " + n.m_20148_());
        assertEquals("Started Clear the Infestation. Kill 8 zombies close to these residents.", act("life_task_start zombies"));
        // Clearing the inventory first leaves the gun as the player's only item for the shots.
        run("clear Dev"); run("give Dev tacz:modern_kinetic_gun{GunId:\"tacz:ak47\",GunCurrentAmmoCount:30,DummyAmmo:300}");
        at(n.m_20185_(), 64, n.m_20189_() + 40); // out of the residents' 24 blocks, within 64 of their home
        StringBuilder said = new StringBuilder();
        // Eight rounds: summon a zombie 6 blocks along z, take the first one found within 8 blocks
        // of the player, and shoot it one tick apart, at most 200 times.
        for (int i = 0; i < 8; i++) {
            run("summon minecraft:zombie ~ ~ ~6");
            Zombie z = l.m_6443_(Zombie.class, p.m_20191_().m_82400_(8), Zombie::m_6084_).get(0);
            for (int t = 0; t < 200 && z.m_6084_(); t++) said.append(run("shoot " + z.m_20148_())).append(run("wait 1"));
        }
        // All output is collected so the 8/8 progress line can be found whichever shot produced
        // it.
        assertTrue(said.toString().contains("Faction task: zombies 8/8. Return to a resident to report."), said.toString());
        at(n.m_20185_() + 1, n.m_20186_(), n.m_20189_()); int standing = standing("mercenaries");
        assertEquals("Faction mission completed! Relationship improved.", act("life_task_report"));
        // The zombies report adds exactly 10 to the mercenaries standing.
        assertEquals(standing + 10, standing("mercenaries"));
        run("gzfaction cleanup " + group.id);
    }

    @Test void behaviorTasksRunJournaledAndCleanupPutsTheTerrainBack() {
        at(4000, 64, 0);
        UUID g = id(run("gzmission admin testnpc military")); FactionLife.Group group = life.group(g); BlockPos home = BlockPos.m_122022_(group.home);
        // A four-log trunk 6 blocks from the home on both axes, with leaves filling only the air
        // cells of the 3 by 3 by 2 box around its top.
        BlockPos trunk = home.m_7918_(6, 0, 6);
        for (int y = 0; y < 4; y++) run("setblock " + pos(trunk.m_6630_(y)) + " minecraft:oak_log");
        for (BlockPos q : BlockPos.m_121940_(trunk.m_7918_(-1, 3, -1), trunk.m_7918_(1, 4, 1))) if (l.m_8055_(q).m_60795_()) run("setblock " + pos(q) + " minecraft:oak_leaves");
        // Recorded after the tree is built, so restore must bring the felled tree back as well.
        Map<BlockPos, BlockState> before = snapshot(home, 12);
        String npc = " " + group.people.get(0).id, b = "gzmission admin behavior ";
        assertTrue(run(b + "timber" + npc).contains("| timber | Requested for 120s"));
        // Felling must yield at least 4 timber and clear the trunk's base within 1200 ticks.
        until(() -> group.timber >= 4 && l.m_8055_(trunk).m_60795_(), 1200, "tree felled");
        // The work is journaled, and the journal is one of the group's layers.
        assertFalse(group.workJournal.isEmpty()); assertTrue(group.layers.contains(group.workJournal));
        run(b + "mine" + npc);
        until(() -> group.cargo.getOrDefault("minecraft:dirt", 0) > 0, 600, "soil mined");
        run(b + "dig" + npc);
        until(() -> group.construction > 0, 600, "path dug");
        int food = group.food;
        run(b + "gather" + npc);
        // Gathering must raise the food stock by exactly 2 within 600 ticks.
        until(() -> group.food == food + 2, 600, "food gathered");
        // These three behaviors are only acknowledged with the 120-second request line.
        for (String t : List.of("patrol", "rest", "watch")) assertTrue(run(b + t + npc).contains("| " + t + " | Requested for 120s"));
        // Salvage and build are refused here, each with the requirement it lacks.
        assertTrue(run(b + "salvage" + npc).contains("Behavior: Salvage requires a recognized Lost Cities area"));
        assertTrue(run(b + "build" + npc).contains("Behavior: Building requires a settled camp with a workshop"));
        assertTrue(run(b + "auto" + npc).contains("Automatic routine resumed"));
        // After those refusals the status output carries a lastFailure field.
        assertTrue(run(b + "status").contains("lastFailure="));
        run("gzfaction cleanup " + g);
        until(() -> group.status.equals("REMOVED"), 400, "work journal restored");
        restored(before);
    }

    @Test void residentDroppedIntoAWalledHoleCutsTheWallAtHeadHeightBeforeItLands() {
        at(8000, 64, 0);
        FactionLife.Group group = life.group(id(run("gzmission admin testnpc mercenaries"))); ArmedNPC n = npc(group); BlockPos c = BlockPos.m_122022_(group.home);
        // The player stands 4 blocks from the home, the resident is set to patrol, and the block
        // under its home is removed.
        at(c.m_123341_() + 4, c.m_123342_(), c.m_123343_()); run("gzmission admin behavior patrol " + n.m_20148_()); run("setblock " + pos(c.m_7495_()) + " minecraft:air");
        // Dirt fills the eight columns around the home for three levels and leaves the home column
        // open, so a resident entering it is walled in on every side.
        for (BlockPos q : BlockPos.m_121940_(c.m_7918_(-1, 0, -1), c.m_7918_(1, 2, 1))) if (q.m_123341_() != c.m_123341_() || q.m_123343_() != c.m_123343_()) run("setblock " + pos(q) + " minecraft:dirt");
        n.m_7678_(c.m_123341_() + .5, c.m_123342_(), c.m_123343_() + .5, 0, 0); game.tick(1); // falling into the hole under its home
        // Each tick asks the resident to travel toward the target given by c.m_122020_(6); the
        // test passes once the cell one level up in the adjacent wall column is air, within 200
        // ticks.
        until(() -> { life.debugTravel(n, c.m_122020_(6)); return l.m_8055_(c.m_122020_(1).m_7494_()).m_60795_(); }, 200, "wall opened at head height");
        run("gzfaction cleanup " + group.id);
    }

    @Test void encounterSpawnsARoamingGroupThatSleepsUnobservedAndWakesOnReturn() throws Exception {
        at(5000, 64, 0);
        int groups = life.data.groups.size();
        run("gzfaction encounter");
        assertEquals(groups + 1, life.data.groups.size());
        // Takes the last group in the map's iteration order as the new one.
        FactionLife.Group group = life.data.groups.values().stream().reduce((a, b) -> b).orElseThrow();
        // An encounter spawns a roaming group of three residents.
        assertEquals("ROAMING", group.status); assertEquals(3, group.people.size());
        // Squared distance at most 2·33² + 16 = 2194, so the home lies within about 46.8 blocks of
        // the player.
        assertTrue(BlockPos.m_122022_(group.home).m_123331_(p.m_20183_()) <= 2 * 33 * 33 + 16);
        assertTrue(life.isAwake(group) && group.people.stream().allMatch(r -> l.m_8791_(r.id) instanceof ArmedNPC));
        // The player's next encounter is blocked for more than 590,000 ms, a little under ten
        // minutes.
        assertTrue(life.data.exploration.get(p.m_20148_()) > System.currentTimeMillis() + 590_000);
        run("gzfaction encounter");
        // A second encounter right away adds no group.
        assertEquals(groups + 1, life.data.groups.size(), "another group within 128 blocks");
        BlockPos home = BlockPos.m_122022_(group.home);
        at(home.m_123341_() + 120, 64, home.m_123343_()); // unobserved, its chunks still loaded
        long end = System.currentTimeMillis() + 15_000;
        // Runs in real time for at most 15 seconds, sleeping 5 ms after each tick, because the
        // sleep check waits on elapsed time.
        while (life.isAwake(group) && System.currentTimeMillis() < end) { game.tick(1); Thread.sleep(5); }
        assertFalse(life.isAwake(group));
        // Each sleeping resident is gone from the level and holds saved entity data.
        assertTrue(group.people.stream().allMatch(r -> l.m_8791_(r.id) == null && !r.nbt.isEmpty()));
        at(home.m_123341_(), 64, home.m_123343_());
        // Returning to the home wakes the group within the two ticks of the move, and every
        // resident is an ArmedNPC again.
        assertTrue(life.isAwake(group) && group.people.stream().allMatch(r -> l.m_8791_(r.id) instanceof ArmedNPC));
    }

    @Test void residentsTargetZombiesRivalsAndHostilePlayersAndPromoteAndSpeak() {
        at(6000, 64, 0);
        FactionLife.Group bandits = life.group(id(run("gzmission admin testnpc bandits")));
        ArmedNPC bandit = npc(bandits);
        at(bandit.m_20185_() + 3, 64, bandit.m_20189_());
        // Bandits target the player while the standing is below 20; once it is set to 20 they
        // target no one.
        assertSame(p, life.target(bandit), "bandits are hostile below 20");
        life.data.relationships.computeIfAbsent(p.m_20148_(), k -> new HashMap<>()).put("bandits", 20);
        assertNull(life.target(bandit));
        FactionLife.Group military = life.group(id(run("gzmission admin testnpc elite_military")));
        ArmedNPC soldier = npc(military);
        // Elite military residents target a rival bandit; after the bandits are cleaned up they
        // target no one.
        assertSame(bandit, life.target(soldier), "rival");
        run("gzfaction cleanup " + bandits.id); game.tick(2);
        assertNull(life.target(soldier));
        // One damage from the player drops the standing to -25 and makes the soldier target the
        // player.
        soldier.m_6469_(l.m_269111_().m_269333_(p), 1);
        assertEquals(-25, standing("elite_military")); assertSame(p, life.target(soldier), "attacker");
        // A zombie beside the soldier replaces the player as its target.
        Zombie z = EntityType.f_20501_.m_20615_(l); z.m_7678_(soldier.m_20185_() + 1, 64, soldier.m_20189_(), 0, 0); l.m_7967_(z);
        assertSame(z, life.target(soldier));
        // Upkeep: a veteran of veteranMinutes is promoted for 4 timber, 4 stone and 2 food.
        FactionLife.Person r = military.people.get(0); military.timber = 4; military.stone = 4; military.food = 2;
        // One millisecond past the veteranMinutes threshold, so the upkeep call is due to promote.
        r.lastPromotion = System.currentTimeMillis() - life.options.veteranMinutes * 60_000L - 1;
        float health = soldier.m_21233_();
        life.upkeep(soldier);
        // Promotion gives rank 1, 4 more max health, and uses all 10 resources (4 + 4 + 2).
        assertEquals(1, r.veteranRank); assertEquals(health + 4, soldier.m_21233_()); assertEquals(0, military.timber + military.stone + military.food);
        // Ambient speech: the faction's lines, once per group every 12 s.
        life.ambient(soldier, "patrol");
        String line = soldier.m_7755_().getString();
        assertTrue(List.of("The Haven Accord was signed by the units that survived.", "We keep the blacksites sealed. Some things stay buried.", "In the aftermath, the Accord sealed what the outbreak left behind.").contains(line), line);
        // A second call within the 12-second window leaves the same line, even for another
        // routine.
        life.ambient(soldier, "watch"); assertEquals(line, soldier.m_7755_().getString());
    }
}
