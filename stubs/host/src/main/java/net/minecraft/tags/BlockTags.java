// Stand-in for Minecraft's BlockTags: the block tags the mod names, from a small built-in table plus classpath data/<ns>/tags/blocks/<path>.json.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Resolves a tag on its first query, following #references, and keeps the result for the rest of
 * the run. Minecraft instead binds tags from the loaded datapacks and binds them again on each
 * reload.
 */
public final class BlockTags {
    public static final TagKey<Block> f_13035_ = tag("leaves"), f_13106_ = tag("logs"), f_13041_ = tag("flowers"), f_144274_ = tag("dirt"),
            f_144280_ = tag("mineable/axe"), f_144282_ = tag("mineable/pickaxe"), f_144283_ = tag("mineable/shovel"),
            f_144284_ = tag("needs_diamond_tool"), f_144285_ = tag("needs_iron_tool"), NEEDS_STONE_TOOL = tag("needs_stone_tool");

    private static final String CONCRETE = " white_concrete yellow_concrete gray_concrete light_gray_concrete cyan_concrete brown_concrete green_concrete black_concrete";
    private static final String TERRACOTTA = " terracotta white_terracotta orange_terracotta yellow_terracotta gray_terracotta blue_terracotta green_terracotta red_terracotta";
    private static final Map<String, String> BUILT_IN = Map.ofEntries(
            Map.entry("minecraft:logs", "oak_log stripped_oak_log stripped_spruce_log stripped_jungle_log stripped_dark_oak_log stripped_spruce_wood"),
            Map.entry("minecraft:leaves", "oak_leaves"),
            Map.entry("minecraft:dirt", "dirt grass_block coarse_dirt moss_block"),
            Map.entry("minecraft:sand", "sand red_sand"),
            Map.entry("forge:stone", "stone granite diorite andesite polished_andesite deepslate tuff"),
            Map.entry("forge:ores", "diamond_ore"),
            Map.entry("minecraft:mineable/axe", "#minecraft:logs spruce_planks dark_oak_planks oak_stairs spruce_stairs jungle_stairs dark_oak_stairs spruce_slab"
                    + " dark_oak_slab oak_fence spruce_fence dark_oak_fence spruce_door chest barrel crafting_table smithing_table ladder vine bamboo bamboo_sapling"),
            Map.entry("minecraft:mineable/pickaxe", "#forge:stone cobblestone mossy_cobblestone sandstone red_sandstone polished_deepslate deepslate_bricks"
                    + " deepslate_tile_stairs calcite stone_bricks cracked_stone_bricks stone_brick_stairs stone_slab smooth_stone smooth_stone_slab cobblestone_wall"
                    + " stone_brick_wall bricks quartz_block smooth_quartz polished_blackstone mud_bricks gold_block iron_block diamond_block diamond_ore obsidian"
                    + " iron_bars iron_trapdoor lantern cauldron brewing_stand" + CONCRETE + TERRACOTTA),
            Map.entry("minecraft:mineable/shovel", "dirt grass_block coarse_dirt dirt_path sand red_sand gravel clay snow snow_block"),
            Map.entry("minecraft:needs_diamond_tool", "obsidian"),
            Map.entry("minecraft:needs_iron_tool", "diamond_ore diamond_block gold_block"),
            Map.entry("minecraft:needs_stone_tool", "iron_block iron_trapdoor"));
    private static final Map<ResourceLocation, Set<Block>> RESOLVED = new HashMap<>();

    private static TagKey<Block> tag(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name)); }

    /** Whether block is in the block tag (resolved once, on first use, after registration). */
    public static boolean contains(TagKey<Block> tag, Block block) { return resolve(tag.location(), new HashSet<>()).contains(block); }

    private static Set<Block> resolve(ResourceLocation id, Set<ResourceLocation> visiting) {
        Set<Block> done = RESOLVED.get(id);
        if (done != null) return done;
        if (!visiting.add(id)) return Set.of();
        List<String> entries = new ArrayList<>(List.of(BUILT_IN.getOrDefault(id.toString(), "").split(" ")));
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : BlockTags.class.getClassLoader();
            for (URL url : Collections.list(cl.getResources("data/" + id.m_135827_() + "/tags/blocks/" + id.m_135815_() + ".json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable block tag " + id, e);
        }
        Set<Block> members = new LinkedHashSet<>();
        // An id with no registered block is skipped silently, where Minecraft's tag loading
        // reports the missing reference unless the entry is marked not required. The object form's
        // required flag is not read here.
        for (String entry : entries) {
            if (entry.isEmpty()) continue;
            if (entry.startsWith("#")) members.addAll(resolve(new ResourceLocation(entry.substring(1)), visiting));
            else if (BuiltInRegistries.f_256975_.m_7804_(new ResourceLocation(entry))) members.add(BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(entry)));
        }
        RESOLVED.put(id, members);
        return members;
    }
}
