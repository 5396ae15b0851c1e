/*
 * Registers, for the client, the model layer and renderer of the mod's armed NPC entity. The layer
 * geometry is built from a JSON resource that lists named parts, each with a parent, pivot and
 * boxes, so the part tree is exactly what that file defines. The Renderer bakes one Model from
 * that layer and picks a texture per NPC variant. On each frame the Model shows or hides gear
 * parts from the variant and then overrides limb rotations from the NPC's action code.
 */
package nl.caltevel.armed.client;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import nl.caltevel.armed.ArmedNPC;
import nl.caltevel.armed.Content;

@Mod.EventBusSubscriber(modid = "caltevel_armed_npcs", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NPCVisuals {
    /**
     * The same key registers the geometry here and bakes it in Renderer, which ties the two
     * together.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("caltevel_armed_npcs", "operative"), "main");

    @SubscribeEvent public static void layers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(LAYER, () -> {
            // The supplier runs when layers are baked; a missing resource or read failure surfaces
            // as IllegalStateException rather than an empty model.
            try (var in = NPCVisuals.class.getResourceAsStream("/assets/caltevel_armed_npcs/models/entity/operative.json")) {
                if (in == null) throw new IllegalStateException("Missing operative geometry");
                var data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                var mesh = new MeshDefinition();
                Map<String, PartDefinition> parts = new HashMap<>();
                // Seeding the map with the mesh root lets top-level parts name "root" as their
                // parent.
                parts.put("root", mesh.m_171576_());
                // parts are listed parent first, so each parent is already built
                for (var element : data.getAsJsonArray("parts")) {
                    var part = element.getAsJsonObject();
                    var pivot = part.getAsJsonArray("pivot");
                    var cubes = CubeListBuilder.m_171558_();
                    for (var value : part.getAsJsonArray("boxes")) {
                        var box = value.getAsJsonObject();
                        var pos = box.getAsJsonArray("pos");
                        var size = box.getAsJsonArray("size");
                        var uv = box.getAsJsonArray("uv");
                        // Each box first sets its texture offset from uv, then adds a cuboid at
                        // pos with size; all boxes go to the one part.
                        cubes.m_171514_(uv.get(0).getAsInt(), uv.get(1).getAsInt()).m_171481_(pos.get(0).getAsFloat(), pos.get(1).getAsFloat(), pos.get(2).getAsFloat(), size.get(0).getAsFloat(), size.get(1).getAsFloat(), size.get(2).getAsFloat());
                    }
                    // The new part is stored under its name so later parts can attach to it; a
                    // repeated name replaces the map entry for later lookups.
                    parts.put(part.get("name").getAsString(), parts.get(part.get("parent").getAsString()).m_171599_(part.get("name").getAsString(), cubes, PartPose.m_171419_(pivot.get(0).getAsFloat(), pivot.get(1).getAsFloat(), pivot.get(2).getAsFloat())));
                }
                // textureSize is used for both dimensions, so the texture is expected to be
                // square.
                return LayerDefinition.m_171565_(mesh, data.get("textureSize").getAsInt(), data.get("textureSize").getAsInt());
            } catch (IOException ex) { throw new IllegalStateException("Cannot load operative geometry", ex); }
        });
    }

    /**
     * One instance is shared by every NPC the Renderer draws, so its per-part state is set again
     * on every frame.
     */
    static final class Model extends HumanoidModel<ArmedNPC> {
        Model(ModelPart root) { super(root); }

        // variant = faction * 6 + role; 36 is a civilian
        void style(int variant) {
            // Example: variant 17 gives faction 2 and role 5, which shows brim, scarf, radio and
            // cape and hides helmet, goggles and pack.
            int faction = variant / 6;
            int role = variant % 6;
            // Variant 36 would decode as faction 6, role 0, but this flag overrides every gear
            // rule so a civilian shows none.
            boolean civilian = variant == 36;
            // Every flag below is assigned outright, never conditionally, so a previous NPC's look
            // cannot persist on the shared model.
            f_102809_.f_104207_ = false;
            // Helmet and brim are exact complements for non-civilians: factions 2 and 4 get the
            // brim unless the role is 0 or 3.
            f_102808_.m_171324_("helmet").f_104207_ = !civilian && (faction != 2 && faction != 4 || role % 3 == 0);
            f_102808_.m_171324_("brim").f_104207_ = !civilian && (faction == 2 || faction == 4) && role % 3 != 0;
            f_102808_.m_171324_("goggles").f_104207_ = !civilian && (faction == 1 || faction == 3 || faction == 5 || role % 3 == 0);
            f_102808_.m_171324_("mask").f_104207_ = !civilian;
            for (String name : new String[]{"vest", "webbing", "belt"}) f_102810_.m_171324_(name).f_104207_ = !civilian;
            f_102810_.m_171324_("pack").f_104207_ = !civilian && role != 5;
            f_102810_.m_171324_("radio").f_104207_ = !civilian && (role == 5 || faction >= 3);
            f_102810_.m_171324_("scarf").f_104207_ = !civilian && (faction == 0 || faction == 2 || faction == 4);
            f_102810_.m_171324_("cape").f_104207_ = !civilian && role == 5;
            f_102811_.m_171324_("right_pad").f_104207_ = f_102812_.m_171324_("left_pad").f_104207_ = !civilian;
            f_102811_.m_171324_("right_glove").f_104207_ = f_102812_.m_171324_("left_glove").f_104207_ = !civilian;
            f_102813_.m_171324_("right_pocket").f_104207_ = f_102814_.m_171324_("left_pocket").f_104207_ = !civilian;
        }

        /**
         * The base pose runs first, then style and any action pose, so the action branches
         * override the base limb angles.
         */
        @Override public void m_6973_(ArmedNPC e, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            f_102810_.f_104203_ = 0;
            super.m_6973_(e, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            style(e.variant());
            // The action values are distinct, so at most one branch applies per frame; this one
            // adds f_102808_'s angles to both arms so they track it.
            if (e.action() == 1) { f_102811_.f_104203_ = -1.35F + f_102808_.f_104203_; f_102812_.f_104203_ = -1.3F + f_102808_.f_104203_; f_102811_.f_104204_ = f_102808_.f_104204_ - 0.1F; f_102812_.f_104204_ = f_102808_.f_104204_ + 0.35F; }
            if (e.action() == 2) { f_102811_.f_104203_ = -0.9F; f_102812_.f_104203_ = -1.1F + Mth.m_14031_(ageInTicks * 0.3F) * 0.25F; f_102812_.f_104204_ = 0.7F; }
            // Values 4, 7, 8 and 10 pose only while workSwing is true, with one arm varying over
            // ageInTicks; otherwise the base pose stays.
            if (e.action() == 4 && e.workSwing()) { f_102811_.f_104203_ = -1.2F + f_102808_.f_104203_ + Mth.m_14031_(ageInTicks * 0.65F) * 0.75F; f_102812_.f_104203_ = -0.4F; f_102810_.f_104203_ = 0.15F; }
            if (e.action() == 7 && e.workSwing()) { f_102811_.f_104203_ = -1.3F + f_102808_.f_104203_ + Mth.m_14031_(ageInTicks * 0.65F) * 0.8F; f_102812_.f_104203_ = -0.5F; f_102810_.f_104203_ = 0.18F; }
            if (e.action() == 8 && e.workSwing()) { f_102811_.f_104203_ = -0.9F + Mth.m_14031_(ageInTicks * 0.5F) * 0.45F; f_102812_.f_104203_ = -1.0F; f_102810_.f_104203_ = 0.12F; }
            if (e.action() == 10 && e.workSwing()) { f_102810_.f_104203_ = 0.25F; f_102811_.f_104203_ = -0.9F + f_102808_.f_104203_ + Mth.m_14031_(ageInTicks * 0.65F) * 0.65F; f_102812_.f_104203_ = -0.5F; }
            if (e.action() == 9) { f_102808_.f_104203_ = 0.45F; f_102811_.f_104203_ = f_102812_.f_104203_ = -0.15F; f_102810_.f_104203_ = 0.08F; }
            if (e.action() == 5) { f_102810_.f_104203_ = 0.25F; f_102811_.f_104203_ = -0.8F + Mth.m_14031_(ageInTicks * 0.2F) * 0.2F; f_102812_.f_104203_ = -0.8F; f_102808_.f_104203_ = 0.45F; }
            // Unlike the others this adds to the angle left by the base pose instead of replacing
            // it.
            if (e.action() == 6) { f_102808_.f_104204_ += Mth.m_14031_(ageInTicks * 0.03F) * 0.45F; f_102811_.f_104203_ = -0.35F; }
            if (e.action() == 3) { f_102811_.f_104203_ = -1.8F; f_102812_.f_104203_ = -0.7F; f_102811_.f_104204_ = -0.6F; }
        }
    }

    static final class Renderer extends MobRenderer<ArmedNPC, Model> {
        /**
         * Wraps the baked layer in one Model and adds an ItemInHandLayer so held items are drawn.
         */
        Renderer(EntityRendererProvider.Context ctx) { super(ctx, new Model(ctx.m_174023_(LAYER)), 0.45F); m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_())); }
        /**
         * floorMod keeps the index in 0..36 for any variant: 40 selects operative_3 and -1 selects
         * operative_36.
         */
        @Override public ResourceLocation m_5478_(ArmedNPC entity) { return new ResourceLocation("caltevel_armed_npcs", "textures/entity/operative_" + Math.floorMod(entity.variant(), 37) + ".png"); }
    }

    /**
     * Binds the Renderer constructor to the entity type held by Content.NPC.
     */
    @SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers e) { e.registerEntityRenderer(Content.NPC.get(), Renderer::new); }
}
