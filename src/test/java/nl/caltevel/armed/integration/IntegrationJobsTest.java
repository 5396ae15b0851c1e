/*
 * Runs the mod's PluginBridge and BaseProtectionBridge against the standin launcher. start() boots
 * TestHost.hybrid with a comma-separated plugin list and returns the bridge held by
 * ArmedMod.service, while mods() sets the standin.mods property that decides which mod ids count
 * as loaded. Tests drive the host with text commands through game.run for balances, regions,
 * logins, permissions and claims, then check the bridge's answers and the exact messages thrown
 * when a plugin or adapter is missing. The launcher sits in a static field replaced by each start;
 * loaded mods reset after each test and the host stops once at the end.
 */
package nl.caltevel.armed.integration;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import nl.caltevel.armed.ArmedMod;
import nl.caltevel.armed.Settings;
import nl.caltevel.armed.TestHost;
import org.junit.jupiter.api.*;
import standin.Launcher;

/** The mod's bridges to Bukkit, Vault, WorldGuard, claim systems, gzbaseprotection and weapon cosmetics. */
class IntegrationJobsTest {
    /**
     * A full Bukkit stack: Vault for money and WorldGuard with WorldEdit for regions.
     */
    static final String PLUGINS = "Vault,WorldGuard,WorldEdit";
    static Launcher game;

    @AfterAll static void stop() { TestHost.stop(); }
    /**
     * Clears loaded mod ids so a mod set in one test does not leak into the next.
     */
    @AfterEach void unload() { mods(""); }

    static void mods(String ids) { System.setProperty("standin.mods", ids); } // the ids ModList reports loaded
    /**
     * Rebinds game to a newly started host, and returns the bridge the mod itself uses so tests
     * see its real connection state.
     */
    static PluginBridge start(String plugins) throws Exception { game = TestHost.hybrid(plugins); return ArmedMod.service.plugins; }
    static ServerLevel level() { return game.player.m_284548_(); }
    /**
     * Queries a box from (x0, 60, z0) to (x1, 70, z1) with the last flag false; on standalone that
     * answers false, whereas true makes the missing Bukkit throw.
     */
    static boolean guarded(PluginBridge b, int x0, int z0, int x1, int z1) throws Exception { return b.protectedArea(game.player, level(), new BlockPos(x0, 60, z0), new BlockPos(x1, 70, z1), false); }

    @Test void bukkitIsFoundOnlyOnAHybridServerAndThroughThePlayer() throws Exception {
        // An empty plugin list gives a standalone server.
        PluginBridge b = start("");
        assertFalse(b.bukkit);
        assertEquals("Bukkit unavailable (standalone Forge)", b.economyDiagnostic());
        assertTrue(b.permission(game.player.m_20148_(), "gz.anything"), "standalone passes every node");
        assertFalse(guarded(b, -50, -50, 50, 50), "regions free on standalone");
        assertEquals("Bukkit unavailable (standalone Forge)", assertThrows(IllegalStateException.class, () -> b.protectedArea(game.player, level(), BlockPos.f_121853_, BlockPos.f_121853_, true)).getMessage());
        start(PLUGINS);
        PluginBridge h = new PluginBridge(), fallback = new PluginBridge();
        // A bridge built after the host is up finds Bukkit on connect.
        h.connect();
        assertTrue(h.bukkit && h.economyReady());
        // A loader that cannot see Bukkit: the login fallback reaches it through the player.
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        // The parent loader cannot see Bukkit, so this connect must fail; the finally restores the
        // loader so later tests are unaffected.
        try { Thread.currentThread().setContextClassLoader(context.getParent()); fallback.connect(); } finally { Thread.currentThread().setContextClassLoader(context); }
        assertFalse(fallback.bukkit);
        // Login gives the bridge a second route to Bukkit, through the player.
        fallback.onLogin(game.player);
        assertTrue(fallback.bukkit && fallback.economyReady());
    }

    @Test void vaultWithdrawsWithinTheBalanceAndDeposits() throws Exception {
        PluginBridge b = start(PLUGINS);
        UUID dev = game.player.m_20148_();
        game.run("balance Dev 600");
        // Balance trace: 600 - 500 leaves 100, so a second 500 is refused; the deposit brings the
        // balance back to 600.
        assertTrue(b.transfer(dev, 500, false), "entry fee");
        assertFalse(b.transfer(dev, 500, false), "beyond the balance");
        assertTrue(b.transfer(dev, 500, true), "refund");
        // A zero transfer succeeds.
        assertTrue(b.transfer(dev, 0, false));
        assertThrows(IllegalArgumentException.class, () -> b.transfer(dev, Double.NaN, true));
        // The refused withdrawal and the NaN attempt left the balance untouched.
        assertTrue(game.run("balance Dev").contains("Dev 600.0"));
        // Without Vault both the diagnostic and a transfer report the failed lookup with the same
        // message.
        assertEquals("Vault plugin lookup: java.lang.IllegalStateException: Vault plugin not found", start("WorldGuard,WorldEdit").economyDiagnostic());
        assertEquals("Vault plugin lookup: java.lang.IllegalStateException: Vault plugin not found", assertThrows(IllegalStateException.class, () -> ArmedMod.service.plugins.transfer(dev, 5, false)).getMessage());
    }

    @Test void worldGuardRegionsProtectWhatTheyOverlap() throws Exception {
        PluginBridge b = start(PLUGINS);
        // The region spans x and z 100..120.
        game.run("region base 100 0 100 120 100 120");
        assertFalse(guarded(b, 80, 80, 99, 99));
        // Touching only the corner block (100, 100) already counts as overlap, so region edges are
        // inclusive.
        assertTrue(guarded(b, 80, 80, 100, 100));
        // Any Bukkit server without WorldGuard refuses every region query.
        PluginBridge noWorldGuard = start("Vault");
        assertEquals("WorldGuard plugin lookup: java.lang.IllegalStateException: WorldGuard plugin not found", assertThrows(IllegalStateException.class, () -> guarded(noWorldGuard, 0, 0, 1, 1)).getMessage());
    }

    @Test void contractPermissionNeedsTheNodeOrOperator() throws Exception {
        PluginBridge b = start(PLUGINS);
        game.run("login Alex");
        UUID alex = game.server.m_6846_().m_11255_("Alex").m_20148_();
        // Alex lacks the node, yet a blank node is always granted.
        assertFalse(b.permission(alex, "gz.contract.shipment"));
        assertTrue(b.permission(alex, " "));
        assertTrue(b.permission(game.player.m_20148_(), "gz.contract.shipment"), "operator");
        game.run("permission Alex gz.contract.shipment");
        assertTrue(b.permission(alex, "gz.contract.shipment"));
        game.run("logout Alex");
        // Once logged out, Alex is refused even though the node was granted.
        assertFalse(b.permission(alex, "gz.contract.shipment"), "offline");
    }

    @Test void claimSystemsWithoutAdapterRefusePlacement() throws Exception {
        // Towny on Bukkit, or a claim mod on standalone, makes placement throw rather than ignore
        // the claims.
        assertEquals("Claim adapter not available for Towny; refusing temporary placement", assertThrows(IllegalStateException.class, () -> guarded(start(PLUGINS + ",Towny"), 0, 0, 1, 1)).getMessage());
        PluginBridge b = start("");
        mods("ftbchunks");
        assertEquals("Installed Forge claim mod has no adapter; refusing placement", assertThrows(IllegalStateException.class, () -> guarded(b, 0, 0, 1, 1)).getMessage());
    }

    @Test void baseProtectionClaimProtectsItsCircle() throws Exception {
        PluginBridge b = start("");
        // Sets a claim centred on (200, 64, 200) with radius 10.
        game.run("claim 200 64 200 10");
        assertFalse(BaseProtectionBridge.claimed(level(), new BlockPos(205, 64, 205)), "mod absent");
        mods("gzbaseprotection");
        // (205, 205) is about 7.1 from the centre, while (209, 209) is about 12.7 away, outside
        // the circle though inside its square.
        assertTrue(BaseProtectionBridge.claimed(level(), new BlockPos(205, 64, 205)));
        assertFalse(BaseProtectionBridge.claimed(level(), new BlockPos(209, 64, 209)), "outside the circle");
        // The box's nearest point (211, 201) is 11 and 1 blocks off the centre and counts as
        // protected; starting at x 212 it no longer does.
        assertTrue(guarded(b, 211, 150, 230, 201), "touches at the radius");
        assertFalse(guarded(b, 212, 150, 230, 201));
    }

    @Test void cosmeticDesignsBecomeBlueprintRewards() throws Exception {
        start("");
        mods("caltevel_weapon_cosmetics");
        // The catalog is reloaded after the cosmetics mod is marked loaded, so the preview
        // includes its designs.
        ArmedMod.service.rewardCatalog.load();
        Settings.Definition blacksite = ArmedMod.service.rewardCatalog.preview(ArmedMod.service.settings, 50).stream().filter(d -> d.id.equals("blacksite")).findFirst().orElseThrow();
        Settings.Loot blueprint = blacksite.loot.stream().filter(l -> l.pool.startsWith("blueprints")).findFirst().orElseThrow();
        assertEquals("caltevel_weapon_cosmetics:expansion_blueprint", blueprint.item);
        assertEquals("blueprints (4 options)", blueprint.pool, "obtainable designs on known guns");
        // The reward's item is the blueprint, and its NBT pairs one cosmetic with one gun.
        assertEquals("{Cosmetic:\"desert_tiger\",Weapon:\"tacz:ak47\"}", blueprint.nbt);
    }
}
