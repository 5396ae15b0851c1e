/*
 * Shows the player's standing with roaming factions, built from a JSON snapshot handed to the
 * constructor, and sends the player's choices onward through Network.action. The whole layout uses
 * a fixed 900x550 coordinate space. Init scales and centers that space and stores the factors, and
 * the input overrides and render use the same factors to map positions back. controls() rebuilds
 * every button whenever the tab or selection changes, deriving each enabled flag from snapshot
 * fields. Render draws the panels, camp scene and model portraits, then the tab content, and then
 * the buttons on top.
 */
package nl.caltevel.armed.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import nl.caltevel.armed.Network;
import nl.caltevel.armed.core.LifeRules;

public final class FactionScreen extends Screen {
    /**
     * Every coordinate in this class is in this W by H layout space. The colors are packed ARGB
     * values written as signed ints.
     */
    private static final int W = 900, H = 550, INK = -2563091, MUTED = -7428940, CYAN = -11941649;
    /**
     * Init computes these and both drawing and input mapping read them; they stay zero until init
     * has run.
     */
    private float scale, ox, oy;
    private final JsonObject data;
    private String tab = "RELATIONS";
    /**
     * selected indexes into factions; scroll is a line offset for the dialogue text and is reset
     * to 0 on every tab or faction switch.
     */
    private int selected, scroll;
    private final List<JsonObject> factions = new ArrayList<>();
    private NPCVisuals.Model portrait;

    public FactionScreen(JsonObject data) {
        super(Component.m_237113_("ROAMING FACTIONS"));
        this.data = data;
        // Each array element is assumed to be an object with at least "id" and "standing", because
        // later lookups read those without checks.
        if (data.has("factions")) for (JsonElement e : data.getAsJsonArray("factions")) factions.add(e.getAsJsonObject());
        // When the snapshot has no usable faction rows, one row is built from the top-level
        // fields, so factions is never empty and index 0 is always valid.
        if (factions.isEmpty()) { var row = new JsonObject(); row.addProperty("id", text("faction", "military")); row.addProperty("name", text("name", "Faction")); row.addProperty("standing", number("standing", 0)); factions.add(row); }
        // The loop does not break, so if ids repeat, the last row matching the snapshot's own
        // faction is selected; with no match selected stays 0.
        for (int i = 0; i < factions.size(); i++) if (factions.get(i).get("id").getAsString().equals(text("faction", "military"))) selected = i;
    }
    /**
     * Copies UI state from a replaced screen and clamps the selection to the new list, e.g.
     * previous selected 3 with 2 rows now gives 1.
     */
    public void retain(FactionScreen previous) { tab = previous.tab; scroll = previous.scroll; selected = Math.min(previous.selected, factions.size() - 1); }
    /**
     * An absent key yields the fallback; a present key is parsed as a number as is.
     */
    private int number(String key, int fallback) { return data.has(key) ? data.get(key).getAsInt() : fallback; }
    private String text(String key, String fallback) { return data.has(key) ? data.get(key).getAsString() : fallback; }
    /**
     * True only when the selected row is the faction this snapshot's settlement belongs to;
     * top-level fields such as alive, status and text only describe that faction.
     */
    private boolean local() { return factions.get(selected).get("id").getAsString().equals(text("faction", "military")); }
    /**
     * Reads the selected row's standing, which drives button gating, milestone text and the bars.
     */
    private int trust() { return factions.get(selected).get("standing").getAsInt(); }
    @Override protected void m_7856_() {
        // Fits the layout into the window with a 6px margin per side and never enlarges above 1.
        // Example: a 606x400 window gives min(594/900, 388/550) = 0.66, so ox = 6 and oy = (400 -
        // 363) / 2 = 18.5.
        scale = Math.min(1f, Math.min((f_96543_ - 12f) / W, (f_96544_ - 12f) / H)); ox = (f_96543_ - W * scale) / 2f; oy = (f_96544_ - H * scale) / 2f;
        // The portrait model is rebuilt from NPCVisuals.LAYER on each init, so it matches the
        // current model set.
        portrait = new NPCVisuals.Model(Minecraft.m_91087_().m_167973_().m_171103_(NPCVisuals.LAYER));
        controls();
    }
    private void controls() {
        // Clears the current widgets first, so repeated rebuilds never stack duplicate buttons.
        m_169413_();
        String[] tabs = {"RELATIONS", "MISSIONS", "TRADE", "GUARDS", "INFO"};
        // Each lambda captures its own tab name t. The tab row starts at x 395 with a 92px step,
        // which the underline in render mirrors.
        for (int i = 0; i < tabs.length; i++) { String t = tabs[i]; button(t, 395 + i * 92, 13, 88, 29, () -> { tab = t; scroll = 0; controls(); }, true); }
        button("X", 870, 13, 20, 29, this::m_7379_, true);
        // These list buttons have empty labels. Render draws each faction's name, standing and
        // figure over them afterwards, on the same 60px row step.
        for (int i = 0; i < factions.size(); i++) { int index = i; button("", 12, 66 + i * 60, 204, 56, () -> { selected = index; scroll = 0; controls(); }, true); }
        // contact needs the local faction with at least one living resident. friendly additionally
        // needs "hostile" to be absent or false.
        boolean contact = local() && number("alive", 0) > 0, friendly = contact && (!data.has("hostile") || !data.get("hostile").getAsBoolean());
        button("Talk to NPC", 643, 290, 118, 36, () -> { tab = "DIALOGUE"; controls(); }, friendly);
        // An absent giftWait counts as 0, so the gift stays enabled unless the snapshot reports a
        // wait.
        button("Give gift / 2 emeralds", 767, 290, 119, 36, () -> Network.action("life_gift", ""), contact && number("giftWait", 0) == 0);
        button("Request help", 643, 332, 118, 36, () -> { tab = "GUARDS"; controls(); }, friendly);
        button("Trade supplies", 767, 332, 119, 36, () -> { tab = "TRADE"; controls(); }, friendly);
        button("Settlement details", 643, 374, 118, 36, () -> { tab = "INFO"; controls(); }, local());
        // Needs friendly contact, trust of at least 20 and a status of exactly "ROAMING".
        button("Invite / trust 20", 767, 374, 119, 36, () -> Network.action("life_invite", ""), friendly && trust() >= 20 && text("status", "").equals("ROAMING"));
        // An absent alive defaults to 1 here, which shows the locked label and disables the
        // button. The raid is offered only when alive is explicitly 0, tier is positive and the
        // status is not one of the four finished states.
        button(number("alive", 1) > 0 ? "RAID LOCKED - defeat all defenders" : "CLAIM RAID & REMOVE CAMP", 643, 418, 243, 28, () -> Network.action("life_raid", ""), local() && number("alive", 1) == 0 && number("tier", 0) > 0 && !Set.of("CLEANUP", "REMOVED", "RAIDED", "CONFLICT").contains(text("status", "")));
        if (tab.equals("MISSIONS") && local() && data.has("factionMissions")) {
            // active is null when factionTask is missing or JSON null; any non-null task blocks
            // accepting new ones below.
            JsonArray tasks = data.getAsJsonArray("factionMissions"); JsonObject active = data.has("factionTask") && !data.get("factionTask").isJsonNull() ? data.getAsJsonObject("factionTask") : null;
            // same is true when the active task belongs to this settlement's group, and then
            // report and cancel replace the mission list.
            boolean same = active != null && active.has("group") && active.get("group").getAsString().equals(text("group", ""));
            // Otherwise at most four missions are listed. They are labeled ACCEPT or LOCKED by
            // trust, but can only be pressed when there is no active task at all.
            if (same) { button("REPORT TO RESIDENT", 238, 396, 185, 30, () -> Network.action("life_task_report", ""), true); button("CANCEL TASK", 428, 396, 185, 30, () -> Network.action("life_task_cancel", ""), true); }
            else for (int i = 0; i < Math.min(4, tasks.size()); i++) { var t = tasks.get(i).getAsJsonObject(); String id = t.get("id").getAsString(); int requiredTrust = t.get("trust").getAsInt(); button((trust() >= requiredTrust ? "ACCEPT " : "LOCKED ") + t.get("name").getAsString(), 239, 269 + i * 40, 374, 32, () -> Network.action("life_task_start", id), active == null && friendly && trust() >= requiredTrust); }
        }
        // Labels and topic ids are paired by index in a 3x2 grid: i % 3 picks the column and i / 3
        // the row. For example i = 4 is placed at x 365, y 296 and sends "tips".
        if (tab.equals("DIALOGUE")) for (int i = 0; i < 6; i++) { String label = new String[]{"Our story", "The outbreak", "Port Haven", "Our future", "Survival advice", "Building trust"}[i], topic = new String[]{"lore", "outbreak", "haven", "future", "tips", "trust"}[i]; button(label, 236 + (i % 3) * 129, 265 + (i / 3) * 31, 123, 26, () -> Network.action("life_talk", topic), friendly); }
        if (tab.equals("TRADE")) {
            // Both trade buttons show the same tradeCost, which defaults to 4.
            button("Food pack / " + number("tradeCost", 4) + " emeralds", 238, 280, 377, 34, () -> Network.action("life_trade", "food"), friendly);
            button("Medical supplies / " + number("tradeCost", 4) + " emeralds", 238, 322, 377, 34, () -> Network.action("life_trade", "medical"), friendly);
        }
        // Hiring also needs trust of at least 10, matching the Friendly 10 threshold shown in the
        // guards text.
        if (tab.equals("GUARDS")) button("Hire guard / " + number("hireCost", 16) + " emeralds", 238, 310, 377, 36, () -> Network.action("life_hire", ""), friendly && trust() >= 10);
    }
    /**
     * The enabled flag is set before the button is added; a disabled button is drawn dimmed and
     * its action is not run on click.
     */
    private void button(String label, int x, int y, int w, int h, Runnable action, boolean enabled) { var b = new TacticalButton(x, y, w, h, label, action); b.f_93623_ = enabled; m_142416_(b); }
    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override public boolean m_7043_() { return false; }
    // Mouse input is mapped from screen space into the scaled 900x550 layout space.
    @Override public boolean m_6375_(double x, double y, int b) { return super.m_6375_((x - ox) / scale, (y - oy) / scale, b); }
    /**
     * Release, move and drag use the same inverse transform as clicks, so hover and hit tests
     * match the scaled drawing.
     */
    @Override public boolean m_6348_(double x, double y, int b) { return super.m_6348_((x - ox) / scale, (y - oy) / scale, b); }
    @Override public void m_94757_(double x, double y) { super.m_94757_((x - ox) / scale, (y - oy) / scale); }
    /**
     * Drag deltas are relative, so they are only divided by scale and get no offset.
     */
    @Override public boolean m_7979_(double x, double y, int b, double dx, double dy) { return super.m_7979_((x - ox) / scale, (y - oy) / scale, b, dx / scale, dy / scale); }
    /**
     * Each wheel notch moves one line, with upward scroll decreasing the offset and a floor of 0.
     * The upper limit is applied when the dialogue text is drawn.
     */
    @Override public boolean m_6050_(double x, double y, double delta) { scroll = Math.max(0, scroll - (int) Math.signum(delta)); return true; }
    /**
     * Color bands: below -20, below 0, below 10, below 80, and 80 or more. For example 15 falls in
     * the fourth band.
     */
    private static int color(int score) { return score < -20 ? -1222056 : score < 0 ? -1531058 : score < 10 ? -1586336 : score < 80 ? -12135539 : -11749137; }
    private void line(GuiGraphics g, String s, int x, int y, int color) { g.m_280056_(f_96547_, s, x, y, color, false); }
    /**
     * Splits text to the pixel width and draws at most maxLines at a 12px step; any lines beyond
     * that are dropped.
     */
    private void wrap(GuiGraphics g, String s, int x, int y, int width, int maxLines, int color) { List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(s), width); for (int i = 0; i < Math.min(maxLines, lines.size()); i++) g.m_280649_(f_96547_, lines.get(i), x, y + i * 12, color, false); }

    private void panel(GuiGraphics g, int x, int y, int w, int h, String label) {
        // Draws an outer border, an inner fill and a gradient inset by 3px.
        g.m_280509_(x, y, x + w, y + h, -11311245); g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, -15985379);
        g.m_280024_(x + 3, y + 3, x + w - 3, y + h - 3, -15128269, -16051687);
        // Draws a faint horizontal stripe every 7px down the panel interior.
        for (int k = 6; k < h - 3; k += 7) g.m_280509_(x + 3, y + k, x + w - 3, y + k + 1, 138372473);
        g.m_280509_(x + 6, y + 2, x + w - 6, y + 3, -9338228);
        // The title and its underline are drawn only for a non-empty label, which lets unlabeled
        // panels act as plain frames.
        if (!label.isEmpty()) { line(g, label, x + 10, y + 10, -5191463); g.m_280509_(x + 9, y + 25, x + w - 9, y + 26, -13284519); }
    }

    private void reputationBar(GuiGraphics g, int x, int y, int width, int score) {
        // Draws five equal color segments. Integer division spreads the remainder, so the segment
        // edges always meet at x + width.
        int[] colors = {-3913657, -2652868, -2506941, -12075656, -12674362}; for (int i = 0; i < 5; i++) g.m_280509_(x + i * width / 5, y, x + (i + 1) * width / 5, y + 9, colors[i]);
        // Maps a score from -100..100 linearly onto the bar and clamps it inside. Example: width
        // 232 and score 20 give 120 * 232 / 200 = 139.
        int px = x + Math.max(0, Math.min(width - 2, (score + 100) * width / 200)); g.m_280509_(px - 1, y - 3, px + 2, y + 12, -1);
    }
    private int visualIndex() { return visualIndex(factions.get(selected).get("id").getAsString()); }
    /**
     * Each known faction id maps to a base style index in steps of 6; unknown ids use 0.
     */
    private int visualIndex(String id) { return switch (id) { case "military" -> 18; case "organized_crime" -> 6; case "elite_military" -> 30; case "mercenaries" -> 24; case "cartel" -> 12; default -> 0; }; }
    private void figure(GuiGraphics g, int index, int x, int y, float size) {
        // Style and texture both use index + 1, so render's second figure at visualIndex() + 1
        // shows the next style along.
        portrait.f_102610_ = false; portrait.style(index + 1);
        // Pushes the pose, moves to the target point at z 100 so the model sits in front of the 2D
        // layers, then scales it and turns it 165 degrees.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x, y, 100); g.m_280168_().m_85841_(size, size, size); g.m_280168_().m_252781_(Axis.f_252436_.m_252977_(165));
        Lighting.m_84930_(); MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        portrait.m_7695_(g.m_280168_(), buffers.m_6299_(RenderType.m_110458_(new ResourceLocation("caltevel_armed_npcs", "textures/entity/operative_" + (index + 1) + ".png"))), 0xF000F0, OverlayTexture.f_118083_, 1, 1, 1, 1);
        // Flushes the buffered model at once so it lands before later 2D drawing, then restores
        // the pose stack and the GUI lighting.
        buffers.m_109911_(); g.m_280168_().m_85849_(); Lighting.m_84931_();
    }
    private void camp(GuiGraphics g) {
        // Draws twelve trees, with trunk heights of 20 + (i * 7 % 31); for example i = 5 gives 20
        // + 4 = 24. Canopy layers are clamped to the camp panel's 234..624 span.
        g.m_280024_(234, 64, 624, 179, -10725024, -14998485); for (int i = 0; i < 12; i++) { int x = 237 + i * 34, h = 20 + (i * 7 % 31); g.m_280509_(x, 125 - h, x + 4, 152, -14340821); for (int k = 0; k < 4; k++) g.m_280509_(Math.max(234, x - 9 - k * 2), 103 - h + k * 12, Math.min(624, x + 14 + k * 2), 117 - h + k * 12, -14405331); }
        // The x loop stops below 440, so exactly two shelters are drawn, at x 245 and 344, each
        // with 13 stepped roof rows.
        g.m_280024_(234, 144, 624, 179, -12107208, -14407639); for (int x = 245; x < 440; x += 99) { g.m_280509_(x, 117, x + 78, 156, -11712968); for (int y = 120; y < 155; y += 7) { g.m_280509_(x, y, x + 78, y + 2, -13619415); g.m_280509_(x + 2, y + 2, x + 76, y + 3, -10464450); } for (int k = 0; k < 13; k++) g.m_280509_(x - 7 + k * 3, 104 + k, x + 85 - k * 3, 106 + k, -13027025); g.m_280509_(x + 26, 127, x + 44, 156, -15261919); g.m_280509_(x + 54, 126, x + 66, 138, -2516143); g.m_280509_(x + 59, 126, x + 61, 138, -11057613); g.m_280509_(x + 54, 131, x + 66, 133, -11057613); }
        // Draws fifteen posts at a 26px step along the bottom of the scene.
        for (int i = 0; i < 15; i++) { int x = 238 + i * 26; g.m_280509_(x, 159, x + 4, 179, -11516364); }
        // The remaining details are fixed rectangles and do not depend on the snapshot.
        g.m_280509_(234, 165, 624, 168, -9742015); g.m_280509_(412, 147, 429, 151, -4491721); g.m_280509_(416, 137, 426, 149, -1205703); g.m_280509_(419, 132, 423, 146, -10630); g.m_280509_(410, 152, 431, 155, -14080221);
        g.m_280509_(306, 80, 309, 153, -8953528); g.m_280509_(310, 83, 335, 114, -11450825); g.m_280509_(316, 89, 329, 100, -5004411); g.m_280509_(318, 100, 327, 105, -5004411); g.m_280509_(318, 92, 321, 96, -13882327); g.m_280509_(325, 92, 328, 96, -13882327);
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        // The mouse position is converted into layout space before it reaches super, so button
        // hover works. The pose pushed here is popped at the end of render.
        m_280273_(g); mx = (int) ((mx - ox) / scale); my = (int) ((my - oy) / scale); g.m_280168_().m_85836_(); g.m_280168_().m_252880_(ox, oy, 0); g.m_280168_().m_85841_(scale, scale, 1);
        panel(g, 0, 0, W, H, ""); panel(g, 7, 7, 886, 44, ""); line(g, "ROAMING FACTIONS", 20, 15, -985606); line(g, "Relationships / survivors / settlements", 20, 32, MUTED);
        panel(g, 7, 58, 214, 393, ""); panel(g, 228, 58, 402, 185, ""); panel(g, 636, 58, 257, 222, "RELATIONSHIP DETAILS"); panel(g, 636, 283, 257, 168, "ACTIONS"); panel(g, 228, 250, 402, 201, tab);
        // The scissor box is converted from layout to screen pixels by hand, using ox, oy and
        // scale, so both portraits are clipped to the camp panel.
        camp(g); g.m_280588_((int) (ox + 234 * scale), (int) (oy + 64 * scale), (int) (ox + 624 * scale), (int) (oy + 179 * scale)); figure(g, visualIndex(), 502, 96, 48); figure(g, visualIndex() + 1, 576, 112, 36); g.m_280618_();
        // The faction name is upper-cased and cut to 375px so it cannot run past the panel.
        String name = factions.get(selected).get("name").getAsString(); line(g, f_96547_.m_92834_(name.toUpperCase(Locale.ROOT), 375), 240, 188, INK); line(g, "Survivors with their own loyalties and history.", 240, 205, MUTED); line(g, "TRADERS   /   SURVIVORS   /   ROAMING", 240, 225, CYAN);
        // The milestone is the next threshold above the score; for example 35 gives 50 and
        // anything of 80 or more gives 100. The ledger prefers the row's own object, then the
        // top-level ledger for the local faction only, and otherwise all four values read 0.
        int score = trust(); line(g, "Current reputation", 647, 95, MUTED); line(g, (score > 0 ? "+" : "") + score, 842, 95, color(score)); line(g, "Standing", 647, 114, MUTED); line(g, LifeRules.standing(score), 790, 114, color(score)); int next = score < 0 ? 0 : score < 10 ? 10 : score < 20 ? 20 : score < 50 ? 50 : score < 80 ? 80 : 100; line(g, "Next milestone: " + next + " reputation", 647, 137, INK); reputationBar(g, 647, 155, 232, score); line(g, "REPUTATION SOURCES", 647, 181, MUTED); String[] keys = {"talk", "trade", "gift", "Conflict"}; JsonObject ledger = factions.get(selected).has("ledger") ? factions.get(selected).getAsJsonObject("ledger") : (data.has("ledger") && local() ? data.getAsJsonObject("ledger") : new JsonObject()); for (int i = 0; i < keys.length; i++) { int value = ledger.has(keys[i]) ? ledger.get(keys[i]).getAsInt() : 0; line(g, keys[i], 647, 199 + i * 16, MUTED); line(g, (value > 0 ? "+" : "") + value, 844, 199 + i * 16, color(value)); }
        // Each badge is colored by passing a sample score from its band (-50, 0, 10, 20, 80)
        // through color().
        if (tab.equals("RELATIONS")) { reputationBar(g, 240, 288, 374, score); line(g, "-100       -20        0        20        80+", 240, 304, MUTED); String[] badges = {"Hostile", "Unproven", "Friendly", "Trusted", "Allied"}; for (int i = 0; i < 5; i++) { panel(g, 238 + i * 76, 325, 72, 48, ""); line(g, badges[i], 243 + i * 76, 333, color(new int[]{-50, 0, 10, 20, 80}[i])); line(g, new String[]{"No trade", "Trade", "Guards", "Invite", "Loyalty"}[i], 243 + i * 76, 351, MUTED); } line(g, "FACTION STATUS", 240, 385, INK); line(g, local() ? text("status", "") + " / Residents: " + number("alive", 0) : "Faction overview / visit residents to interact", 240, 403, MUTED); line(g, "Known settlements: " + (factions.get(selected).has("settlements") ? factions.get(selected).get("settlements").getAsInt() : 0), 240, 422, MUTED);
        } else if (tab.equals("DIALOGUE")) { List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(local() ? text("text", "") : "Visit this faction to speak with its residents."), 372); int visible = 9; scroll = Math.min(scroll, Math.max(0, lines.size() - visible)); for (int i = scroll; i < Math.min(lines.size(), scroll + visible); i++) g.m_280649_(f_96547_, lines.get(i), 240, 333 + (i - scroll) * 12, INK, false); }
        else if (tab.equals("MISSIONS")) { if (!local()) wrap(g, "Visit this faction and talk to its residents to accept their own missions.", 240, 288, 365, 4, MUTED); else if (data.has("factionTask") && !data.get("factionTask").isJsonNull()) { JsonObject task = data.getAsJsonObject("factionTask"); line(g, "ACTIVE FACTION MISSION: " + task.get("type").getAsString().toUpperCase(Locale.ROOT), 240, 283, CYAN); line(g, "Progress: " + task.get("progress").getAsInt(), 240, 305, INK); wrap(g, "Deliver dropped items near a resident, defeat nearby zombies, or scout and report. Use REPORT when finished.", 240, 336, 370, 4, MUTED); } else if (data.has("factionMissions")) { int i = 0; for (JsonElement element : data.getAsJsonArray("factionMissions")) { if (i++ >= 4) break; JsonObject task = element.getAsJsonObject(); int tr = task.get("trust").getAsInt(); line(g, task.get("name").getAsString() + " [Trust " + tr + "+]", 240, 271 + (i - 1) * 40, trust() >= tr ? INK : MUTED); } wrap(g, "These small roaming tasks are separate from Contract Board jobs. Earn trust by helping residents.", 240, 427, 374, 2, MUTED); } }
        else if (tab.equals("TRADE")) wrap(g, "Trade with the selected nearby group. Supplies and payments are validated on the server.", 240, 370, 370, 4, MUTED);
        else if (tab.equals("GUARDS")) { wrap(g, "Friendly relations (10+) allow you to hire a resident for " + number("guardMinutes", 30) + " minutes. They follow and defend you against hostile creatures.", 240, 282, 370, 2, INK); wrap(g, "Guards must be available. Hiring does not summon unlimited residents.", 240, 369, 370, 4, MUTED); }
        else { wrap(g, local() ? "Settlement: " + text("coordinates", "unknown") + " / Tier " + number("tier", 0) + " / " + text("status", "") : "Visit this faction's settlement to interact with residents.", 240, 283, 370, 3, INK); wrap(g, "Raid: defeat every defender, then right-click either half of the shelter door. After defenders die, you can build and break. If the door is gone, sneak-right-click another camp block to claim the raid.", 240, 332, 370, 5, MUTED); }
        // The first card shows the latest response text from the snapshot; the other three are
        // fixed guidance.
        String[] heads = {"LATEST RESPONSE", "INCREASE REPUTATION", "DECREASE REPUTATION", "NPC BEHAVIOR"}; String[] body = {text("text", "Choose a faction to inspect your relationship."), "Talk, trade and give supplies. Cooldowns prevent repeated gifts from farming trust.", "Attacking residents and raiding camps damage trust. Values above record changes since this update.", "Hostile: refuses trades. Friendly 10: guards. Trusted 20: settlement invitations. Allied 80: highest standing."};
        // super draws the buttons after the panels and tab content, so the buttons sit on top of
        // them.
        for (int i = 0; i < 4; i++) { panel(g, 7 + i * 223, 458, 217, 84, heads[i]); wrap(g, body[i], 17 + i * 223, 492, 195, 4, MUTED); } super.m_88315_(g, mx, my, dt);
        // DIALOGUE is not in this list, so indexOf returns -1 and no tab is underlined while it is
        // open.
        int activeTab = List.of("RELATIONS", "MISSIONS", "TRADE", "GUARDS", "INFO").indexOf(tab); if (activeTab >= 0) g.m_280509_(398 + activeTab * 92, 39, 480 + activeTab * 92, 41, CYAN);
        // Drawn after super so each row's name, standing and bar appear over its blank list
        // button. Bar fill is 147 * (rep + 100) / 200, e.g. rep 20 gives 88px.
        for (int i = 0; i < factions.size(); i++) { JsonObject f = factions.get(i); int py = 66 + i * 60, rep = f.get("standing").getAsInt(); if (i == selected) { g.m_280509_(13, py + 1, 15, py + 55, CYAN); g.m_280509_(15, py + 1, 214, py + 2, CYAN); } line(g, f_96547_.m_92834_(f.get("name").getAsString(), 153), 54, py + 9, INK); line(g, LifeRules.standing(rep) + " " + rep, 54, py + 25, color(rep)); g.m_280509_(54, py + 42, 201, py + 46, -14271929); g.m_280509_(54, py + 42, 54 + 147 * (rep + 100) / 200, py + 46, color(rep)); figure(g, visualIndex(f.get("id").getAsString()), 33, py + 8, 18); }
        // Balances the push made at the start of render.
        g.m_280168_().m_85849_();
    }
    /**
     * Draws the layout's flat style and runs the supplied Runnable when pressed. Narration uses
     * the default text of the component.
     */
    static final class TacticalButton extends AbstractButton {
        private final Runnable action;
        TacticalButton(int x, int y, int w, int h, String text, Runnable action) { super(x, y, w, h, Component.m_237113_(text)); this.action = action; }
        @Override public void m_5691_() { action.run(); }
        @Override protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }
        @Override protected void m_87963_(GuiGraphics g, int mx, int my, float dt) {
            // The border turns cyan only while the button is enabled and hovered; disabled buttons
            // also get a darker fill.
            int x = m_252754_(), y = m_252907_(); g.m_280509_(x, y, x + f_93618_, y + f_93619_, f_93623_ && m_198029_() ? CYAN : -12495518); g.m_280024_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, f_93623_ ? -14404030 : -15261141, -15985379); g.m_280509_(x + 4, y + 2, x + f_93618_ - 4, y + 3, -11639694);
            // The label is cut to the width minus 10 and centered, with vertical centering that
            // assumes an 8px glyph height.
            Font f = Minecraft.m_91087_().f_91062_; String s = f.m_92834_(m_6035_().getString(), f_93618_ - 10); g.m_280056_(f, s, x + (f_93618_ - f.m_92895_(s)) / 2, y + (f_93619_ - 8) / 2, f_93623_ ? INK : -10456707, false);
        }
    }
}
