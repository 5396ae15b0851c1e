/*
 * Runs a client-side visual smoke test, driven by the end phase of each client tick, only when the
 * JVM property caltevel.armed.clientSmoke is set. The static counters form a state machine in
 * which each tick advances at most one stage. Stages alternate between opening a screen filled
 * with fixed sample data and saving a screenshot of it after a delay: contract list and detail,
 * the job board item, six faction NPC models, every POI preview, and a faction dialogue. A check
 * of Automobility's creative output runs once before the faction preview. The run then writes a
 * JSON result and shuts the client down, and any exception logs an error and shuts down as well.
 */
package nl.caltevel.armed.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import nl.caltevel.armed.ArmedMod;
import nl.caltevel.armed.Content;
import nl.caltevel.armed.Settings;

@Mod.EventBusSubscriber(modid = "caltevel_armed_npcs", value = Dist.CLIENT)
public final class ClientSmokeHarness {
    /**
     * stage selects the step, ticks counts ticks since the last step, and poi indexes POIS during
     * stage 8. Stage 12 matches no branch, so once it is reached the harness does nothing more.
     */
    private static int stage, ticks, poi;
    /**
     * Each id is previewed in this order and saved as poi-<id>.png.
     */
    private static final String[] POIS = {"roadblock","shipment","drug_lab","checkpoint","extraction","blacksite"};
    // Steps through the UI screens one stage at a time, taking a screenshot of each, then quits the client.
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Boolean.getBoolean is true only when the property's value is "true"; any other value, or
        // no value, skips the harness entirely.
        if (!Boolean.getBoolean("caltevel.armed.clientSmoke") || e.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        try {
            if (stage == 0) {
                if (mc.m_91265_() != null) return;
                // The screen is matched by simple class name and replaced with a title screen, so
                // a first-launch prompt cannot stall stage 0.
                if (mc.f_91080_ != null && mc.f_91080_.getClass().getSimpleName().equals("AccessibilityOnboardingScreen")) mc.m_91152_(new TitleScreen());
                if (!(mc.f_91080_ instanceof TitleScreen)) return;
                Settings settings = Settings.load();
                Map<String,Object> d = new LinkedHashMap<>();
                // Sample payload: the loaded mission settings, no cooldown or history, two made-up
                // online names, a random player id and an empty error.
                d.put("contracts", settings.missions); d.put("cooldown",0); d.put("completed",0); d.put("history",List.of()); d.put("online",List.of("SurvivorOne","SurvivorTwo")); d.put("invitations",List.of()); d.put("player", UUID.randomUUID().toString()); d.put("vault",false); d.put("error","");
                mc.m_91152_(new ContractScreen(ArmedMod.JSON.toJsonTree(d).getAsJsonObject())); stage = 1; ticks = 0; return;
            }
            // Each stage waits 40 ticks before acting, so the previous screen has been drawn.
            // Stage 8 waits only 2 ticks because POIPreview's own frame count gates it. Resetting
            // ticks makes the next stage wait again.
            if (++ticks < (stage == 8 ? 2 : 40)) return; ticks = 0;
            if (stage == 1) {
                Screenshot.m_92295_(mc.f_91069_, "contract-list.png", mc.m_91385_(), m -> ArmedMod.LOG.info("UI_SMOKE {}", m.getString()));
                // Fits an 840×480 layout inside the screen with a 6-pixel margin on each side,
                // capped at 1. For a 640×360 screen, min(628/840, 348/480) = 0.725.
                float scale = Math.min(1.0F, Math.min((mc.f_91080_.f_96543_ - 12.0F) / 840.0F, (mc.f_91080_.f_96544_ - 12.0F) / 480.0F));
                // Centres the scaled layout; with scale 0.725 on 640×360 this gives ox =
                // (640-609)/2 = 15.5 and oy = (360-348)/2 = 6.
                double ox = (mc.f_91080_.f_96543_ - 840.0F * scale) / 2.0F, oy = (mc.f_91080_.f_96544_ - 480.0F * scale) / 2.0F;
                // Layout point (220,130) becomes (175.0, 100.25) in that example and is passed
                // with button 0, so stage 2 captures the contract-detail view.
                mc.f_91080_.m_6375_(ox + 220.0F * scale, oy + 130.0F * scale, 0); stage = 2; return;
            }
            if (stage == 2) { Screenshot.m_92295_(mc.f_91069_, "contract-detail.png", mc.m_91385_(), m -> ArmedMod.LOG.info("UI_SMOKE {}", m.getString())); stage = 3; return; }
            if (stage == 3) {
                mc.m_91152_(new Screen(Component.m_237113_("Board visual check")) {
                    // size = min(w,h)/20, and the 16-unit item is shifted by 8*size so that it is
                    // centred. On a 400×300 screen, size is 15 and the item spans 240 pixels.
                    public void m_88315_(GuiGraphics g,int mx,int my,float dt){ g.m_280509_(0,0,f_96543_,f_96544_,0xFF172027); g.m_280137_(f_96547_,"CALTEVEL JOB BOARD / BAKED MODEL",f_96543_/2,20,0xFFFFAE55); g.m_280168_().m_85836_(); float size=Math.min(f_96543_,f_96544_)/20F; g.m_280168_().m_252880_(f_96543_/2F-8F*size,f_96544_/2F-8F*size,0); g.m_280168_().m_85841_(size,size,size); g.m_280480_(new ItemStack(Content.BOARD_ITEM.get()),0,0); g.m_280168_().m_85849_(); }
                });
                stage = 4; return;
            }
            if (stage == 4) { Screenshot.m_92295_(mc.f_91069_, "job-board.png", mc.m_91385_(), m -> ArmedMod.LOG.info("BOARD_VISUAL {}", m.getString())); stage = 5; return; }
            if (stage == 5) {
                // Runs before the preview opens; a failure here goes to the catch below and ends
                // the run without the faction screenshots.
                checkCreativeSnapshot();
                mc.m_91152_(new Screen(Component.m_237113_("Faction preview")) { public void m_88315_(GuiGraphics g,int mx,int my,float dt){
                    g.m_280509_(0,0,f_96543_,f_96544_,0xFF18222B); g.m_280137_(f_96547_,"CALTEVEL / SIX FACTIONS",f_96543_/2,16,0xFFFFAE55);
                    String[] names={"Bandits","Black Ash","Cartel","Military","Nomads","Haven Accord"}; for(int i=0;i<6;i++){
                        // Six columns are centred on odd twelfths of the width; for width 1200
                        // they sit at 100, 300, …, 1100. Style and texture index i*6+1 gives 1, 7,
                        // 13, 19, 25, 31, and each model's buffers are handled before its pose is
                        // popped.
                        int cx=(i*2+1)*f_96543_/12; g.m_280137_(f_96547_,names[i],cx,f_96544_-24,0xFFFFFFFF); NPCVisuals.Model model=new NPCVisuals.Model(Minecraft.m_91087_().m_167973_().m_171103_(NPCVisuals.LAYER)); model.f_102610_=false; model.style(i*6+1); float sz=Math.min(f_96543_/10F,f_96544_/2.5F); g.m_280168_().m_85836_(); g.m_280168_().m_252880_(cx,f_96544_/2F-20F,150); g.m_280168_().m_85841_(sz,sz,sz); g.m_280168_().m_252781_(Axis.f_252436_.m_252977_(165F)); Lighting.m_84930_(); var buffers=Minecraft.m_91087_().m_91269_().m_110104_(); model.m_7695_(g.m_280168_(),buffers.m_6299_(RenderType.m_110458_(new ResourceLocation("caltevel_armed_npcs","textures/entity/operative_"+(i*6+1)+".png"))),15728880,OverlayTexture.f_118083_,1F,1F,1F,1F); buffers.m_109911_(); g.m_280168_().m_85849_(); }
                }});
                stage = 6; return;
            }
            if (stage == 6) { Screenshot.m_92295_(mc.f_91069_, "npc-factions.png", mc.m_91385_(), m -> ArmedMod.LOG.info("FACTION_VISUAL {}", m.getString())); stage = 7; return; }
            if (stage == 7) { mc.m_91152_(new POIPreview(POIS[0])); stage = 8; return; }
            if (stage == 8) {
                // Holds stage 8 until the current preview reports at least 3 frames; a screen of
                // any other type does not hold it.
                if (mc.f_91080_ instanceof POIPreview preview && preview.frames < 3) return;
                Screenshot.m_92295_(mc.f_91069_, "poi-"+POIS[poi]+".png", mc.m_91385_(), m -> ArmedMod.LOG.info("POI_VISUAL {}", m.getString()));
                // poi is never reset, so the POI previews run only once; after the last one the
                // run moves to the dialogue stage.
                if (++poi < POIS.length) mc.m_91152_(new POIPreview(POIS[poi])); else stage = 9;
                return;
            }
            if (stage == 9) {
                // Standings run from -45 to 85 so that hostile, neutral and friendly rows all
                // appear; settlements cycle 0, 1, 2 through i%3.
                JsonObject d = new JsonObject(); d.addProperty("name","Military Group"); d.addProperty("faction","military"); JsonArray factions = new JsonArray(); String[] ids={"bandits","organized_crime","cartel","military","elite_military","mercenaries"}; int[] reps={-45,-12,0,25,85,15};
                for(int i=0;i<ids.length;i++){ JsonObject row=new JsonObject(); row.addProperty("id",ids[i]); row.addProperty("name",Settings.factionName(ids[i])); row.addProperty("standing",reps[i]); row.addProperty("settlements",i%3); factions.add(row); }
                d.add("factions",factions); d.addProperty("coordinates","80, 100, 80"); JsonObject ledger=new JsonObject(); ledger.addProperty("talk",10); ledger.addProperty("trade",10); ledger.addProperty("gift",5); d.add("ledger",ledger); d.addProperty("standing",25); d.addProperty("status","SETTLED"); d.addProperty("tier",2); d.addProperty("tradeCost",4); d.addProperty("hireCost",16); d.addProperty("guardMinutes",30); d.addProperty("hostile",false); d.addProperty("alive",3); d.addProperty("text","We are gathering timber for the next building. Trade with us, talk about Port Haven or hire a guard.");
                mc.m_91152_(new FactionScreen(d)); stage = 10; return;
            }
            if (stage == 10) { Screenshot.m_92295_(mc.f_91069_, "faction-dialogue.png", mc.m_91385_(), m -> ArmedMod.LOG.info("DIALOGUE_VISUAL {}", m.getString())); stage = 11; return; }
            if (stage == 11) {
                // The result file goes in the same directory passed to the screenshots; the scope
                // text limits what success covers.
                Files.writeString(mc.f_91069_.toPath().resolve("client-smoke-result.json"), "{\"success\":true,\"scope\":\"Contract list/detail rendered without a world; not an integrated-server or Xaero runtime test\"}");
                mc.m_91395_(); stage = 12;
            }
        } catch (Exception ex) { ArmedMod.LOG.error("UI_SMOKE failed", ex); mc.m_91395_(); stage = 12; }
    }

    // Checks that Automobility's creative output walks a copy of PREFABS: a prefab is added during
    // enumeration and the number of emitted stacks must still match the original list.
    private static void checkCreativeSnapshot() throws Exception {
        // If Automobility is absent, this throws; the tick's handler logs the error and ends the
        // run.
        var cls = Class.forName("io.github.foundationgames.automobility.item.AutomobileItem");
        @SuppressWarnings("unchecked") var prefabs = (List<Object>) cls.getField("PREFABS").get(null);
        // The copy is both the expected count and the state restored in finally, since the output
        // adds an extra entry to the live list.
        var backup = new ArrayList<>(prefabs);
        if (backup.isEmpty()) throw new IllegalStateException("Automobility has no prefab fixtures");
        // Uses the first registered item that is an instance of the class; orElseThrow fails the
        // run if there is none.
        Object item = BuiltInRegistries.f_257033_.m_123024_().filter(cls::isInstance).findFirst().orElseThrow();
        int[] count = {0};
        // With 3 prefabs, enumerating a snapshot emits 3 stacks. Walking the live list would see
        // the entry added on the first stack and emit 4, or throw, which invoke wraps.
        CreativeModeTab.Output output = (stack, visibility) -> { if (count[0]++ == 0) prefabs.add(backup.get(0)); };
        try {
            cls.getMethod("provideCreativeOutput", CreativeModeTab.Output.class).invoke(item, output);
            // The check assumes one stack per prefab, so any other count fails.
            if (count[0] != backup.size()) throw new IllegalStateException("Creative enumeration was not a stable snapshot");
            ArmedMod.LOG.info("CREATIVE_SNAPSHOT passed {} prefabs", count[0]);
        } finally { prefabs.clear(); prefabs.addAll(backup); }
    }
}
