/*
 * Keeps the client's copy of the current contract mission and turns it into HUD text, a target
 * position and a countdown. receive stores the active, definition and last objects from a server
 * JSON payload, estimates the server clock offset and drops missions in closing phases. It then
 * pushes the result to XaeroContracts and to any open ContractScreen. A tick hook re-pushes the
 * mission every 40 ticks, logout clears the objects, and an overlay hook draws a scaled status
 * panel after the hotbar using objective, the target methods and remaining.
 */
package nl.caltevel.armed.client;

import com.google.gson.JsonObject;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "caltevel_armed_npcs", value = Dist.CLIENT)
public final class MissionClient {
    /**
     * Each is null when the payload lacked the key or held JSON null; active is also nulled once
     * the mission reaches a closing phase.
     */
    public static JsonObject active, definition, last;
    /**
     * Server time minus local time in milliseconds, taken from the last payload that carried
     * serverTime; it is kept across logout.
     */
    public static long clockOffset;
    /**
     * Counts only ticks seen while a mission is active, because the increment sits after the null
     * check.
     */
    private static int ticks;

    public static void receive(JsonObject data) {
        active = data.has("active") && !data.get("active").isJsonNull() ? data.getAsJsonObject("active") : null;
        definition = data.has("definition") && !data.get("definition").isJsonNull() ? data.getAsJsonObject("definition") : null;
        last = data.has("last") && !data.get("last").isJsonNull() ? data.getAsJsonObject("last") : null;
        // Example: serverTime 1000500 arriving when the local clock reads 1000000 gives an offset
        // of 500, which remaining later subtracts.
        if (data.has("serverTime")) clockOffset = data.get("serverTime").getAsLong() - System.currentTimeMillis();
        // These five phases hide the mission from the HUD and map, while definition and last are
        // kept.
        if (active != null && active.has("phase") && Set.of("REWARDING", "CLEANUP", "CONFLICT", "COMPLETE", "CANCELLED").contains(active.get("phase").getAsString())) active = null;
        // Runs on every payload, even one with no mission, so the map marker is refreshed or
        // cleared with a null active.
        XaeroContracts.update(active, title());
        if (Minecraft.m_91087_().f_91080_ instanceof ContractScreen screen) screen.updateProgress(data);
    }

    public static String title() {
        return definition != null ? definition.get("name").getAsString() : active != null ? active.get("type").getAsString() : "Contract";
    }

    public static String objective() {
        if (active == null) return "";
        var phase = active.has("phase") ? active.get("phase").getAsString() : "";
        if (phase.equals("SEARCHING")) return "Finding mission site...";
        if (phase.equals("PLACING")) return "Preparing mission site...";
        if (phase.equals("TRAVEL")) return "Travel to the marked mission site";
        if (!phase.equals("ACTIVE")) return "Mission status: " + phase;
        var type = active.has("type") ? active.get("type").getAsString() : "";
        var kills = active.has("kills") ? active.get("kills").getAsInt() : 0;
        // Without a definition the total falls back to the kill count, so the subtraction fallback
        // below yields zero remaining.
        var enemies = definition != null && definition.has("enemies") ? definition.get("enemies").getAsInt() : kills;
        // A live enemies array wins over arithmetic; with no array, 12 enemies and 5 kills leave 7
        // remaining and the next line shows 5 / 12.
        var remaining = active.has("enemies") && active.get("enemies").isJsonArray() ? active.getAsJsonArray("enemies").size() : Math.max(0, enemies - kills);
        var cargo = active.has("cargo") && active.get("cargo").getAsBoolean();
        var commander = active.has("commanderDead") && active.get("commanderDead").getAsBoolean();
        var freed = active.has("prisonerFreed") && active.get("prisonerFreed").getAsBoolean();
        // "security" is a bit mask of the terminals already used
        var security = active.has("security") ? Integer.bitCount(active.get("security").getAsInt()) : 0;
        if (remaining > 0) return "Eliminate hostiles: " + kills + " / " + enemies;
        // Each type checks its steps in order and names the first unmet one; a blacksite with a
        // dead commander and security 5 (two bits set) moves on to the supply barrel.
        return switch (type) {
            case "roadblock" -> cargo ? "Objective secured" : "Right-click the supply barrel to secure it";
            case "shipment" -> !cargo ? "Right-click the cargo barrel" : "Reach extraction north of the compound";
            case "drug_lab" -> security < 2 ? "Right-click security terminals: " + security + "/2" : !cargo ? "Right-click the supply barrel" : "Objectives secured";
            case "checkpoint" -> !commander ? "Eliminate the commander" : !cargo ? "Right-click the supply barrel" : "Objectives secured";
            case "extraction" -> !freed ? "Right-click the prisoner to free them" : "Escort prisoner to extraction (north)";
            case "blacksite" -> !commander ? "Eliminate the commander" : security < 2 ? "Right-click security terminals: " + security + "/2" : !cargo ? "Right-click the supply barrel" : "Objectives secured";
            default -> "Secure the mission objective";
        };
    }

    public static boolean extractionTarget() {
        // True only in the ACTIVE phase once a shipment's cargo is taken or an extraction's
        // prisoner is freed, which is when targetZ shifts to the extraction point.
        return active != null && active.has("phase") && "ACTIVE".equals(active.get("phase").getAsString()) && active.has("type")
                && ("shipment".equals(active.get("type").getAsString()) && active.has("cargo") && active.get("cargo").getAsBoolean()
                || "extraction".equals(active.get("type").getAsString()) && active.has("prisonerFreed") && active.get("prisonerFreed").getAsBoolean());
    }

    /**
     * All three target methods return 0 with no mission, so the HUD reads no coordinates from a
     * null object.
     */
    public static int targetX() { return active == null ? 0 : active.get("x").getAsInt(); }
    public static int targetY() { return active == null ? 0 : active.get("y").getAsInt(); }
    // the extraction point lies 14 blocks north of the site
    public static int targetZ() { return active == null ? 0 : active.get("z").getAsInt() - (extractionTarget() ? 14 : 0); }

    public static long remaining() {
        // Converts the server-clock deadline through clockOffset: a deadline of 100000, local time
        // 40000 and offset 50000 leave 10000 ms; past deadlines clamp to 0.
        return active == null ? 0 : Math.max(0, active.get("inactivityDeadline").getAsLong() - System.currentTimeMillis() - clockOffset);
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
        // Refreshes the map marker every 40 active ticks without waiting for a payload; only the
        // END phase counts, so each tick is seen once.
        if (e.phase == TickEvent.Phase.END && active != null && ++ticks % 40 == 0) XaeroContracts.update(active, title());
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        XaeroContracts.reset(); active = null; definition = null; last = null;
    }

    @SubscribeEvent public static void hud(RenderGuiOverlayEvent.Post e) {
        // Draws only right after the hotbar overlay, and only when a mission exists and the HUD
        // option is on.
        if (!e.getOverlay().id().m_135815_().equals("hotbar") || active == null || !ClientOptions.HUD.get()) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        GuiGraphics g = e.getGuiGraphics();
        float scale = ClientOptions.HUD_SCALE.get().floatValue();
        // Clamps the configured corner so the scaled panel stays on screen: width 427 at scale 1.5
        // reserves 312, so x is at most 115.
        int x = Math.min(ClientOptions.HUD_X.get(), Math.max(0, mc.m_91268_().m_85445_() - (int)(208 * scale)));
        int y = Math.min(ClientOptions.HUD_Y.get(), Math.max(0, mc.m_91268_().m_85446_() - (int)(94 * scale)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        // The offset and scale were applied above, so drawing from here uses panel-local
        // coordinates.
        x = 0; y = 0;
        g.m_280509_(x, y, x + 205, y + 91, 0xd90a1010);
        g.m_280509_(x, y, x + 2, y + 91, 0xffec942f);
        g.m_280056_(mc.f_91062_, mc.f_91062_.m_92834_(title().toUpperCase(), 191), x + 8, y + 8, 0xffffb04a, false);
        var status = active.get("phase").getAsString();
        g.m_280056_(mc.f_91062_, status, x + 8, y + 24, 0xffc7c7bf, false);
        g.m_280056_(mc.f_91062_, mc.f_91062_.m_92834_(objective(), 190), x + 8, y + 38, 0xffe0ded3, false);
        // Distance uses the same target as the text, shifted extraction point included; the value
        // is square-rooted and truncated to whole metres.
        var d = mc.f_91074_.m_20275_(targetX(), targetY(), targetZ());
        var coords = targetX() + ", " + targetY() + ", " + targetZ();
        g.m_280056_(mc.f_91062_, coords + "  |  " + (int)Math.sqrt(d) + "m", x + 8, y + 53, 0xffb5bdc0, false);
        // Example: 125000 ms left gives 125 seconds and prints 02:05; minutes are not capped at
        // two digits.
        long sec = remaining() / 1000;
        g.m_280056_(mc.f_91062_, String.format("TIME REMAINING  %02d:%02d", sec / 60, sec % 60), x + 8, y + 72, 0xffffb04a, false);
        g.m_280168_().m_85849_();
    }
}
