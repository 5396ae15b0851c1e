/*
 * Drives the mod's client screens in the integrated game from TestHost.client the way a player
 * reaches them. Commands open screens, and clicks go to window coordinates mapped from each
 * widget's layout position. Results are read from launcher output, server state or pixels of the
 * next frame. The @Order tests run first and in sequence: order 1 starts a contract, order 2
 * follows it to ACTIVE, and order 3 depends on that HUD. Tests without @Order take JUnit's default
 * order and run after them, with the contract still active. All tests share one game and one
 * Minecraft instance, so open screens and server state carry over.
 */
package nl.caltevel.armed.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.api.item.IGun;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntPredicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import nl.caltevel.armed.ArmedMod;
import nl.caltevel.armed.ArmedNPC;
import nl.caltevel.armed.Content;
import nl.caltevel.armed.TestHost;
import org.junit.jupiter.api.*;
import standin.Launcher;

// The client screens as the player reaches them in the integrated game: clicks where the screens draw their buttons, the frame they paint.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreenJobsTest {
    /**
     * Exact ARGB values the pixel checks match: ORANGE is the contract direction on the map, ERROR
     * the board's error line, HUD the mission HUD.
     */
    static final int ORANGE = 0xFFFFA141, ERROR = 0xFFEE9B7C, HUD = 0xFFEC942F;
    /**
     * Each screen's layout size in layout units, which click() scales into the 854x480 window.
     */
    static final Map<Class<?>, int[]> LAYOUT = Map.of(ContractScreen.class, new int[]{840, 480}, FactionScreen.class, new int[]{900, 550}, BenchScreen.class, new int[]{610, 340});
    static Launcher game; static Minecraft mc;

    @BeforeAll static void start() throws Exception { game = TestHost.client(); mc = Minecraft.m_91087_(); }
    @AfterAll static void stop() { TestHost.stop(); }

    static List<AbstractWidget> widgets() { return mc.f_91080_.m_6702_().stream().map(AbstractWidget.class::cast).toList(); }
    static List<String> labels() { return widgets().stream().map(w -> w.m_6035_().getString()).toList(); }
    /**
     * Takes the first widget whose label matches exactly; contract cards have empty labels, so
     * click("") opens the first card. A miss fails with every label present.
     */
    static AbstractWidget button(String label) { return widgets().stream().filter(w -> w.m_6035_().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label + " not in " + labels())); }

    // Clicks 3 layout units into the button's corner, mapped into the window as the screen scales and centres its layout; returns what was printed.
    static String click(String label) { return click(button(label)); }
    static String click(AbstractWidget b) {
        String label = b.m_6035_().getString(); int[] l = LAYOUT.get(mc.f_91080_.getClass());
        // Worked example for ContractScreen, 840x480: s = min(1, 842/840, 468/480) = 0.975, so the
        // layout is 819x468 pixels, centred at offsets 17.5 and 6. A button at layout 100,50 is
        // clicked at 17.5 + 103*0.975 = 117.925, 6 + 53*0.975 = 57.675.
        float s = Math.min(1f, Math.min(842f / l[0], 468f / l[1]));
        String said = game.run("click " + ((854 - l[0] * s) / 2 + (b.m_252754_() + 3) * s) + " " + ((480 - l[1] * s) / 2 + (b.m_252907_() + 3) * s));
        // Fails, showing the label and the launcher's reply, when the reply lacks "[click] taken".
        assertTrue(said.contains("[click] taken"), label + ": " + said);
        // One tick after the click, so callers read labels and state after it has been handled.
        game.tick(1);
        return said;
    }

    // Whether the next frame has a pixel of that kind in the window rectangle.
    static boolean painted(IntPredicate colour, int x1, int y1, int x2, int y2) {
        // Ticks before taking the image, so the frame is newer than the last command or click.
        game.tick(1);
        BufferedImage f = mc.m_91385_().image;
        // Scans the half-open rectangle x1..x2-1 by y1..y2-1 and stops at the first match.
        for (int y = y1; y < y2; y++) for (int x = x1; x < x2; x++) if (colour.test(f.getRGB(x, y))) return true;
        return false;
    }
    static boolean painted(int argb, int x1, int y1, int x2, int y2) { return painted(c -> c == argb, x1, y1, x2, y2); }
    /**
     * Empty string when no mission is active, so until() compares without a null check.
     */
    static String phase() { return MissionClient.active == null ? "" : MissionClient.active.get("phase").getAsString(); }
    /**
     * Waits at most 2400 ticks, then asserts, so a stuck contract fails showing the phase it
     * reached.
     */
    static void until(String phase) { for (int i = 0; i < 2400 && !phase().equals(phase); i++) game.tick(1); assertEquals(phase, phase()); }

    @Test @Order(1) void boardListsDetailsConfirmsAndStartsAContract() throws InterruptedException {
        game.run("gzmission");
        assertInstanceOf(ContractScreen.class, mc.f_91080_);
        assertEquals(6, labels().stream().filter(String::isEmpty).count(), "six contract cards");
        click("");
        assertTrue(labels().containsAll(List.of("< CONTRACTS", "START CONTRACT")), "detail of the first card");
        click("START CONTRACT");
        // Compares the whole list: the confirm step shows these two buttons and nothing else.
        assertEquals(List.of("CONFIRM CONTRACT", "BACK"), labels(), "the confirm step takes the only input");
        // No error line is painted before confirming.
        assertFalse(painted(ERROR, 180, 455, 800, 478));
        // Opened by command, with no board near: the server refuses and the board shows its error line.
        assertTrue(click("CONFIRM CONTRACT").contains("Open a nearby Mission Board first"));
        assertTrue(painted(ERROR, 180, 455, 800, 478), "error line");

        Thread.sleep(250); // the service drops a player's actions less than 200 ms apart
        // Gives the player a board, places it and right-clicks it, so the next confirm has a board
        // nearby.
        game.run("gzmission admin giveboard " + Launcher.PLAYER); game.run("place 3 63 0"); game.run("use 3 64 0");
        // Back to the list, then the first card and its start button, as before.
        click("CONTRACTS"); click(""); click("START CONTRACT");
        assertTrue(click("CONFIRM CONTRACT").contains("Preparing a temporary mission site"));
        // Straight after confirming, the mission is still looking for a site.
        assertEquals("SEARCHING", phase());
        assertTrue(labels().containsAll(List.of("ABANDON CONTRACT", "CLAIM REWARDS", "XAERO WORLD MAP")), "the active mission tab");
        click("TEAM");
        assertTrue(labels().containsAll(List.of("INVITE " + Launcher.PLAYER, "LEAVE TEAM", "REJECT INVITES")), "the team tab");
    }

    @Test void categoriesFilterTheCardsAndALockedContractCannotStart() {
        game.run("gzmission"); click("CONTRACTS");
        click("COMBAT");
        assertEquals(2, labels().stream().filter(String::isEmpty).count(), "roadblock and checkpoint");
        // Opens the second empty-labelled card in the COMBAT filter, which the next assertion
        // expects to be the checkpoint.
        click(widgets().stream().filter(w -> w.m_6035_().getString().isEmpty()).toList().get(1));
        assertTrue(labels().contains("< CONTRACTS") && !labels().contains("START CONTRACT"), "checkpoint needs level 20");
    }

    @Test @Order(2) void mapAndHudFollowTheContractsProgress() {
        // Full alpha is ORed in so the colour compares equal to frame pixels read as ARGB.
        int grass = 0xFF000000 | Blocks.f_50440_.m_49966_().m_284242_(null, BlockPos.f_121853_).f_283871_;
        click("ACTIVE MISSION");
        assertTrue(painted(grass, 593, 128, 780, 315), "terrain around the player");
        // Map area 593..779 by 128..314 of the active mission tab.
        assertFalse(painted(ORANGE, 593, 128, 780, 315), "no direction before the site is reserved");
        // The direction appears only once the server has moved the contract on to TRAVEL.
        until("TRAVEL");
        click("ACTIVE MISSION");
        assertTrue(painted(ORANGE, 593, 128, 780, 315), "contract direction");
        // Closing the board leaves no screen, so the HUD is drawn alone.
        click("X");
        assertNull(mc.f_91080_);
        // A strip two pixels wide at x 12..13, where the HUD sits before order 3 moves it.
        assertTrue(painted(HUD, 12, 34, 14, 100), "HUD at hud_x, hud_y");
        assertEquals("Travel to the marked mission site", MissionClient.objective());
        // Teleporting onto the target is what moves the contract to ACTIVE and the objective to
        // the kill count.
        game.run("tp " + MissionClient.targetX() + " " + MissionClient.targetY() + " " + MissionClient.targetZ());
        until("ACTIVE");
        assertEquals("Eliminate hostiles: 0 / 4", MissionClient.objective());
    }

    @Test @Order(3) void hudOptionsAreReadFromTheClientConfig() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("caltevel-armed-npcs-client.toml");
        // The file already exists, written with its defaults when the game started.
        assertTrue(Files.readString(file).contains("mission_hud_scale = 0.7"), "written with its defaults");
        Files.writeString(file, "hud_x = 300\nhud_y = 200\nmission_hud_scale = 1.25\n");
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        // Checks both that the HUD is at its new spot and that the old left-edge area is now
        // empty.
        assertTrue(painted(HUD, 300, 200, 302, 300) && !painted(HUD, 0, 0, 20, 480), "HUD moved");
        Files.writeString(file, "mission_hud = false\n");
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        assertFalse(painted(HUD, 0, 0, 854, 480), "HUD off");
        // Removes the edited file and reloads once more, so the options written here are not left
        // on disk for later tests.
        Files.delete(file);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
    }

    @Test void anotherPlayersPartyAnswersReachThatPlayerNotThisClient() throws Exception {
        game.run("login Bob"); game.run("login Cat"); game.run("gzmission");
        UUID bob = game.server.m_6846_().m_11255_("Bob").m_20148_(), cat = game.server.m_6846_().m_11255_("Cat").m_20148_();
        // Bob invites Cat and Cat accepts by Bob's id, each sent as that player's packet.
        game.run("as Bob packet invite Cat"); game.run("as Cat packet accept " + bob);
        assertEquals(List.of(bob, cat), ArmedMod.service.state.party(bob).members);
        // The board's private data field is read by reflection to see which player's data the
        // client holds.
        var data = ContractScreen.class.getDeclaredField("data"); data.setAccessible(true);
        assertEquals(game.player.m_20148_().toString(), ((JsonObject) data.get(mc.f_91080_)).get("player").getAsString(), "the board still shows Dev's own data");
        // Sleeps past the action spacing before leaving, then logs both out so later tests see
        // only Dev.
        Thread.sleep(210); game.run("as Cat packet leave"); game.run("as Bob packet leave"); game.run("logout Bob"); game.run("logout Cat");
    }

    @Test void residentOpensTheFactionPanelWhoseButtonsReachTheServer() {
        game.run("tp 0 64 0");
        game.run("gzmission admin testnpc military");
        game.run("interact nearest");
        FactionScreen panel = assertInstanceOf(FactionScreen.class, mc.f_91080_);
        assertTrue(button("Talk to NPC").f_93623_);
        assertFalse(button("Invite / trust 20").f_93623_, "trust below 20");
        assertFalse(button("RAID LOCKED - defeat all defenders").f_93623_);
        click("Talk to NPC");
        click("Our story");
        // Talking and then choosing the story topic raised Dev's standing with military to 2.
        assertEquals(2, ArmedMod.life.standing(game.player.m_20148_(), "military"), "talk earned trust");
        // The reply builds a new panel rather than updating the old one.
        assertNotSame(panel, mc.f_91080_, "redrawn from the reply");
        assertTrue(labels().contains("Building trust"), "the reply keeps the dialogue tab");
    }

    @Test void benchScreenButtonsReachTheServer() {
        game.run("tp 0 64 0");
        // The gun comes with an acog already in its scope slot through its tag, plus 60 matching
        // rounds.
        game.run("give Dev tacz:modern_kinetic_gun{GunId:\"tacz:ak47\",AttachmentSCOPE:{id:\"tacz:attachment\",Count:1b,tag:{AttachmentId:\"tacz:scope_acog\"}}}");
        game.run("give Dev tacz:ammo{AmmoId:\"tacz:762x39\"} 60");
        game.run("setblock 5 64 0 caltevel_armed_npcs:weapon_bench"); game.run("use 5 64 0");
        assertInstanceOf(BenchScreen.class, mc.f_91080_);
        var gun = game.player.m_21205_();
        click("RELOAD WEAPON");
        // Reload fills the ak47 to 30 from the 60 rounds given.
        assertEquals(30, IGun.getIGunOrNull(gun).getCurrentAmmoCount(gun));
        click("REMOVE SCOPE");
        assertFalse(labels().contains("REMOVE SCOPE"), "redrawn without the removed part");
    }

    @Test void operativeRendersFromItsGeometryWithTheVariantsLookAndTexture() {
        var renderer = (NPCVisuals.Renderer) mc.createEntityRenderers().get(Content.NPC.get());
        ArmedNPC npc = new ArmedNPC(Content.NPC.get(), game.player.m_9236_());
        // Three variants cover the cases: the cape shows only on 17 and the mask is hidden only on
        // 36.
        for (int variant : new int[]{17, 18, 36}) {
            // The variant is loaded through a tag under Visual, the same path a saved entity
            // takes.
            CompoundTag tag = new CompoundTag(); tag.m_128405_("Visual", variant); npc.m_7378_(tag);
            ResourceLocation texture = renderer.m_5478_(npc);
            assertEquals("caltevel_armed_npcs:textures/entity/operative_" + variant + ".png", texture.toString());
            assertNotNull(mc.m_91097_().image(texture));
            // The model is set up with this npc before its cape and mask parts are read.
            NPCVisuals.Model model = renderer.m_7200_(); model.m_6973_(npc, 0, 0, 0, 0, 0);
            assertEquals(variant == 17, model.f_102810_.m_171324_("cape").f_104207_, "role 5 wears the cape");
            assertEquals(variant != 36, model.f_102808_.m_171324_("mask").f_104207_, "a civilian no mask");
        }
    }

    @Test void hudObjectiveAndTargetFollowEachContractsRules() {
        // Saves the static client state and restores it in finally, because the ordered tests'
        // mission lives in these fields.
        var definition = MissionClient.definition; var active = MissionClient.active;
        // enemies:4 supplies the total in "Eliminate hostiles: n / 4".
        MissionClient.definition = JsonParser.parseString("{name:'T',enemies:4}").getAsJsonObject();
        try { // hostiles first; a terminal mask counts its set bits; extraction follows the freed prisoner
            for (String[] c : new String[][]{{"roadblock", "kills:3", "Eliminate hostiles: 3 / 4"}, {"drug_lab", "kills:4,security:5", "Right-click the supply barrel"},
                    {"blacksite", "kills:4,commanderDead:true,security:4", "Right-click security terminals: 1/2"}, {"extraction", "kills:4,prisonerFreed:true", "Escort prisoner to extraction (north)"}}) {
                MissionClient.active = JsonParser.parseString("{type:'" + c[0] + "',phase:'ACTIVE',x:0,y:64,z:100," + c[1] + "}").getAsJsonObject();
                assertEquals(c[2], MissionClient.objective(), c[0]);
            }
            // For the last row, extraction with site z 100, the target is 14 blocks north: 100 -
            // 14 = 86.
            assertEquals(86, MissionClient.targetZ(), "extraction lies north of the site");
        } finally { MissionClient.definition = definition; MissionClient.active = active; }
    }

    @Test void poiPreviewDrawsEachPlan() {
        for (String type : List.of("roadblock", "shipment", "drug_lab", "checkpoint", "extraction", "blacksite")) {
            // Each plan opens as its own screen.
            mc.m_91152_(new POIPreview(type));
            // Passes as soon as any pixel in the area differs from 0xFF18212B.
            assertTrue(painted(c -> c != 0xFF18212B, 100, 80, 754, 470), type);
        }
    }
}
