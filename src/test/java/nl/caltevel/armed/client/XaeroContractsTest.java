/*
 * Checks that XaeroContracts keeps one Xaero minimap waypoint for the active contract. It feeds
 * mission JSON into update and reads back the current session's waypoint list as "name x y z"
 * strings. Whether Xaero is loaded is switched through the standin.mods property, and the waypoint
 * option through an in-memory config given to ClientOptions.SPEC. Each test starts with both on
 * and XaeroContracts reset. The last test checks that openMap either opens the world map or leaves
 * the given screen in place.
 */
package nl.caltevel.armed.client;

import static org.junit.jupiter.api.Assertions.*;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.*;
import nl.caltevel.armed.TestHost;
import standin.Launcher;
import xaero.common.XaeroMinimapSession;
import xaero.map.gui.GuiMap;

class XaeroContractsTest {
    static final String T = "Shipment", OW = "minecraft:overworld"; static Launcher game; static Minecraft mc;

    @BeforeAll static void start() throws Exception { game = TestHost.client(); mc = Minecraft.m_91087_(); }
    /**
     * Clears the mods property too, so later classes run without Xaero listed.
     */
    @AfterAll static void stop() { TestHost.stop(); xaero(false); }
    @BeforeEach void on() { xaero(true); waypoints(true); XaeroContracts.reset(); }

    /**
     * The launcher's ModList reads this property, so the Xaero mods count as loaded or not from
     * the next call on.
     */
    static void xaero(boolean on) { System.setProperty("standin.mods", on ? "xaerominimap,xaeroworldmap" : ""); }
    /**
     * Gives the client option spec a fresh in-memory config that sets the waypoint option.
     */
    static void waypoints(boolean on) { CommentedConfig c = CommentedConfig.inMemory(); c.set("xaero_contract_waypoints", on); ClientOptions.SPEC.acceptConfig(c); }
    /**
     * Sets MissionClient.active as well as returning it, so update(MissionClient.active, T)
     * repeats the last mission.
     */
    static JsonObject mission(String phase, String world, boolean cargo) {
        return MissionClient.active = JsonParser.parseString("{type:'shipment',phase:'" + phase + "',world:'" + world + "',x:100,y:70,z:-40,cargo:" + cargo + "}").getAsJsonObject();
    }
    static List<String> points() { return XaeroMinimapSession.getCurrentSession().getWaypointsManager().getWaypoints().getList().stream().map(w -> w.getName() + " " + w.getX() + " " + w.getY() + " " + w.getZ()).toList(); }

    @Test void oneWaypointFollowsTheTargetUntilTheContractEnds() {
        XaeroContracts.update(mission("TRAVEL", OW, false), T);
        // A second update with the same mission still leaves a single waypoint.
        XaeroContracts.update(MissionClient.active, T);
        assertEquals(List.of("Shipment 100 70 -40"), points());
        XaeroContracts.update(mission("ACTIVE", OW, true), T);
        // With cargo in ACTIVE, the waypoint moves from z -40 to -54, 14 blocks north.
        assertEquals(List.of("Shipment 100 70 -54"), points(), "extraction point");
        // A null mission removes the waypoint.
        XaeroContracts.update(null, "Contract");
        assertEquals(List.of(), points());
        // reset() also removes it, as a logout does.
        XaeroContracts.update(mission("ACTIVE", OW, false), T); XaeroContracts.reset();
        assertEquals(List.of(), points(), "logout");
    }

    @Test void noWaypointWithoutSiteOptionMinimapOrInAnotherDimension() throws Exception {
        XaeroContracts.update(mission("SEARCHING", OW, false), T);
        assertEquals(List.of(), points(), "no site yet");
        XaeroContracts.update(mission("ACTIVE", "minecraft:the_nether", false), T);
        assertEquals(List.of(), points(), "other dimension");
        XaeroContracts.update(mission("ACTIVE", OW, false), T);
        waypoints(false); XaeroContracts.update(MissionClient.active, T);
        assertEquals(List.of(), points(), "option off");
        // With the option back on, the waypoint returns; clearing the mods property then makes the
        // next update remove it.
        waypoints(true); XaeroContracts.update(MissionClient.active, T); xaero(false);
        XaeroContracts.update(MissionClient.active, T);
        assertEquals(List.of(), points(), "minimap gone");
    }

    @Test void mapButtonOpensTheMapOrLeavesTheBoardOpen() throws Exception {
        Screen board = new Screen(Component.m_237113_("board")) {};
        mc.m_91152_(board);
        // With both Xaero mods listed, openMap replaces the board with GuiMap.
        XaeroContracts.openMap(board);
        assertInstanceOf(GuiMap.class, mc.f_91080_);
        mc.m_91152_(board); xaero(false);
        // Without them, the board stays the open screen.
        XaeroContracts.openMap(board);
        assertSame(board, mc.f_91080_);
    }
}
