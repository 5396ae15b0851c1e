// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    public static final Block f_50016_ = reg("air", new Block(Properties.of().noCollission().air().replaceable()));
    /**
     * Plain block with no level property and no flow, unlike Minecraft's water, which is a liquid
     * block that spreads.
     */
    public static final Block f_49990_ = reg("water", new Block(p(MapColor.WATER, 100).noCollission().liquid().replaceable()));
    public static final Block f_50752_ = reg("bedrock", new Block(p(MapColor.STONE, -1).m_60913_(-1, 3600000)));
    public static final Block f_50069_ = stone("stone", MapColor.STONE, 1.5f);
    public static final Block f_50122_ = stone("granite", MapColor.DIRT, 1.5f);
    public static final Block f_50228_ = stone("diorite", MapColor.QUARTZ, 1.5f);
    public static final Block f_50334_ = stone("andesite", MapColor.STONE, 1.5f);
    public static final Block f_50387_ = stone("polished_andesite", MapColor.STONE, 1.5f);
    /**
     * Plain block with no snowy property and no spreading onto dirt, unlike Minecraft's grass
     * block.
     */
    public static final Block f_50440_ = solid("grass_block", MapColor.GRASS, 0.6f);
    public static final Block f_50493_ = solid("dirt", MapColor.DIRT, 0.5f);
    public static final Block f_50546_ = solid("coarse_dirt", MapColor.DIRT, 0.5f);
    /**
     * Fixed shape only, while Minecraft's path also turns to dirt when a solid block is put above
     * it.
     */
    public static final Block f_152481_ = shaped("dirt_path", p(MapColor.DIRT, 0.65f), 0, 0, 0, 16, 15, 16);
    public static final Block f_50652_ = stone("cobblestone", MapColor.STONE, 2);
    public static final Block f_50079_ = stone("mossy_cobblestone", MapColor.STONE, 2);
    /**
     * FallingBlock holds no fall logic here, so sand, red sand and gravel stay put over air,
     * unlike Minecraft's.
     */
    public static final Block f_49992_ = reg("sand", new FallingBlock(p(MapColor.SAND, 0.5f)));
    public static final Block f_49993_ = reg("red_sand", new FallingBlock(p(MapColor.ORANGE, 0.5f)));
    public static final Block f_49994_ = reg("gravel", new FallingBlock(p(MapColor.STONE, 0.6f)));
    public static final Block f_50062_ = stone("sandstone", MapColor.SAND, 0.8f);
    public static final Block f_50394_ = stone("red_sandstone", MapColor.ORANGE, 0.8f);
    public static final Block f_50129_ = solid("clay", MapColor.CLAY, 0.6f);
    public static final Block f_50127_ = reg("snow_block", new Block(p(MapColor.SNOW, 0.2f).requiresCorrectToolForDrops()));
    /**
     * Snow layer as one plain replaceable state with no collision, where Minecraft's has one to
     * eight layers, with shape and collision growing by layer.
     */
    public static final Block f_50125_ = plant("snow", MapColor.SNOW, true);
    public static final Block f_50352_ = stone("terracotta", MapColor.TERRACOTTA, 1.25f);
    public static final Block f_152550_ = stone("deepslate", MapColor.DEEPSLATE, 3);
    public static final Block f_152555_ = stone("polished_deepslate", MapColor.DEEPSLATE, 3.5f);
    public static final Block f_152589_ = stone("deepslate_bricks", MapColor.DEEPSLATE, 3.5f);
    public static final Block f_152560_ = reg("deepslate_tile_stairs", new StairBlock(rock(MapColor.DEEPSLATE, 3.5f)));
    public static final Block f_152497_ = stone("calcite", MapColor.SNOW, 0.75f);
    public static final Block f_152496_ = stone("tuff", MapColor.GRAY, 1.5f);
    public static final Block f_152544_ = solid("moss_block", MapColor.GREEN, 0.1f);
    public static final Block f_152543_ = shaped("moss_carpet", p(MapColor.GREEN, 0.1f), 0, 0, 0, 16, 1, 16);
    /**
     * Logs here have no axis property, unlike Minecraft's pillar blocks, so they cannot lie
     * sideways.
     */
    public static final Block f_49999_ = solid("oak_log", MapColor.WOOD, 2);
    public static final Block f_50010_ = solid("stripped_oak_log", MapColor.WOOD, 2);
    public static final Block f_50005_ = solid("stripped_spruce_log", MapColor.PODZOL, 2);
    public static final Block f_50007_ = solid("stripped_jungle_log", MapColor.DIRT, 2);
    public static final Block f_50009_ = solid("stripped_dark_oak_log", MapColor.BROWN, 2);
    public static final Block f_50045_ = solid("stripped_spruce_wood", MapColor.PODZOL, 2);
    public static final Block f_50050_ = reg("oak_leaves", new LeavesBlock(p(MapColor.PLANT, 0.2f).m_60955_()));
    public static final Block f_50741_ = solid("spruce_planks", MapColor.PODZOL, 2);
    public static final Block f_50745_ = solid("dark_oak_planks", MapColor.BROWN, 2);
    public static final Block f_50086_ = reg("oak_stairs", new StairBlock(p(MapColor.WOOD, 2)));
    public static final Block f_50269_ = reg("spruce_stairs", new StairBlock(p(MapColor.PODZOL, 2)));
    public static final Block f_50271_ = reg("jungle_stairs", new StairBlock(p(MapColor.DIRT, 2)));
    public static final Block f_50373_ = reg("dark_oak_stairs", new StairBlock(p(MapColor.BROWN, 2)));
    public static final Block f_50194_ = reg("stone_brick_stairs", new StairBlock(rock(MapColor.STONE, 1.5f)));
    public static final Block f_50399_ = reg("spruce_slab", new SlabBlock(p(MapColor.PODZOL, 2)));
    public static final Block f_50403_ = reg("dark_oak_slab", new SlabBlock(p(MapColor.BROWN, 2)));
    public static final Block f_50404_ = reg("stone_slab", new SlabBlock(rock(MapColor.STONE, 2)));
    public static final Block f_50405_ = reg("smooth_stone_slab", new SlabBlock(rock(MapColor.STONE, 2)));
    public static final Block f_50132_ = reg("oak_fence", new FenceBlock(p(MapColor.WOOD, 2)));
    public static final Block f_50479_ = reg("spruce_fence", new FenceBlock(p(MapColor.PODZOL, 2)));
    public static final Block f_50483_ = reg("dark_oak_fence", new FenceBlock(p(MapColor.BROWN, 2)));
    public static final Block f_50274_ = reg("cobblestone_wall", new WallBlock(rock(MapColor.STONE, 2)));
    public static final Block f_50609_ = reg("stone_brick_wall", new WallBlock(rock(MapColor.STONE, 1.5f)));
    public static final Block f_50183_ = reg("iron_bars", new IronBarsBlock(rock(MapColor.NONE, 5).m_60955_()));
    public static final Block f_50155_ = reg("ladder", new LadderBlock(p(MapColor.NONE, 0.4f).m_60955_()));
    public static final Block f_50681_ = reg("lantern", new LanternBlock(rock(MapColor.METAL, 3.5f).m_60955_()));
    public static final Block f_50484_ = reg("spruce_door", new DoorBlock(p(MapColor.PODZOL, 3).m_60955_()));
    /**
     * One fixed closed bottom box with no facing, open or half state, so this trapdoor never
     * opens, unlike Minecraft's.
     */
    public static final Block f_50376_ = shaped("iron_trapdoor", rock(MapColor.METAL, 5).m_60955_(), 0, 0, 0, 16, 3, 16);
    public static final Block f_50087_ = reg("chest", new ChestBlock(p(MapColor.WOOD, 2.5f).m_60955_()));
    /**
     * Plain block with no facing, open flag or inventory, unlike Minecraft's barrel.
     */
    public static final Block f_50618_ = solid("barrel", MapColor.WOOD, 2.5f);
    public static final Block f_50091_ = solid("crafting_table", MapColor.WOOD, 2.5f);
    public static final Block f_50625_ = solid("smithing_table", MapColor.WOOD, 2.5f);
    public static final Block f_50256_ = reg("cauldron", new Block(rock(MapColor.STONE, 2).m_60955_()));
    /**
     * No lit property, so this lamp never lights, unlike Minecraft's.
     */
    public static final Block f_50261_ = solid("redstone_lamp", MapColor.NONE, 0.3f);
    public static final Block f_50386_ = solid("sea_lantern", MapColor.QUARTZ, 0.3f);
    public static final Block f_220859_ = solid("ochre_froglight", MapColor.SAND, 0.3f);
    public static final Block f_50041_ = solid("white_wool", MapColor.SNOW, 0.8f);
    public static final Block f_50101_ = solid("gray_wool", MapColor.GRAY, 0.8f);
    public static final Block f_50107_ = solid("green_wool", MapColor.GREEN, 0.8f);
    public static final Block f_50058_ = glass("glass", MapColor.NONE);
    public static final Block f_50148_ = glass("orange_stained_glass", MapColor.ORANGE);
    public static final Block f_50204_ = glass("yellow_stained_glass", MapColor.YELLOW);
    public static final Block f_50207_ = glass("gray_stained_glass", MapColor.GRAY);
    public static final Block f_50208_ = glass("light_gray_stained_glass", MapColor.WOOL);
    public static final Block f_50209_ = glass("cyan_stained_glass", MapColor.CYAN);
    public static final Block f_50213_ = glass("green_stained_glass", MapColor.GREEN);
    public static final Block f_50074_ = stone("gold_block", MapColor.GOLD, 3);
    public static final Block f_50075_ = stone("iron_block", MapColor.METAL, 5);
    public static final Block f_50090_ = stone("diamond_block", MapColor.DIAMOND, 5);
    public static final Block f_50089_ = stone("diamond_ore", MapColor.STONE, 3);
    public static final Block f_50080_ = reg("obsidian", new Block(rock(MapColor.BLACK, 50).m_60913_(50, 1200)));
    public static final Block f_50076_ = stone("bricks", MapColor.RED, 2);
    public static final Block f_50222_ = stone("stone_bricks", MapColor.STONE, 1.5f);
    public static final Block f_50224_ = stone("cracked_stone_bricks", MapColor.STONE, 1.5f);
    public static final Block f_50287_ = stone("white_terracotta", MapColor.TERRACOTTA, 1.25f);
    public static final Block f_50288_ = stone("orange_terracotta", MapColor.ORANGE, 1.25f);
    public static final Block f_50291_ = stone("yellow_terracotta", MapColor.YELLOW, 1.25f);
    public static final Block f_50294_ = stone("gray_terracotta", MapColor.GRAY, 1.25f);
    public static final Block f_50298_ = stone("blue_terracotta", MapColor.BLUE, 1.25f);
    public static final Block f_50300_ = stone("green_terracotta", MapColor.GREEN, 1.25f);
    public static final Block f_50301_ = stone("red_terracotta", MapColor.RED, 1.25f);
    public static final Block f_50333_ = stone("quartz_block", MapColor.QUARTZ, 0.8f);
    public static final Block f_50472_ = stone("smooth_quartz", MapColor.QUARTZ, 2);
    public static final Block f_50470_ = stone("smooth_stone", MapColor.STONE, 2);
    public static final Block f_50734_ = stone("polished_blackstone", MapColor.BLACK, 2);
    public static final Block f_220844_ = stone("mud_bricks", MapColor.TERRACOTTA, 1.5f);
    public static final Block f_50335_ = solid("hay_block", MapColor.YELLOW, 0.5f);
    public static final Block f_50494_ = stone("yellow_concrete", MapColor.YELLOW, 1.8f);
    public static final Block f_50497_ = stone("gray_concrete", MapColor.GRAY, 1.8f);
    public static final Block f_50498_ = stone("light_gray_concrete", MapColor.WOOL, 1.8f);
    public static final Block f_50499_ = stone("cyan_concrete", MapColor.CYAN, 1.8f);
    public static final Block f_50502_ = stone("brown_concrete", MapColor.BROWN, 1.8f);
    public static final Block f_50503_ = stone("green_concrete", MapColor.GREEN, 1.8f);
    public static final Block f_50505_ = stone("black_concrete", MapColor.BLACK, 1.8f);
    public static final Block f_50542_ = stone("white_concrete", MapColor.SNOW, 1.8f);
    public static final Block f_50034_ = plant("grass", MapColor.PLANT, true);
    public static final Block f_50035_ = plant("fern", MapColor.PLANT, true);
    public static final Block f_50036_ = plant("dead_bush", MapColor.WOOD, true);
    /**
     * Single-cell plants here with no half property, where Minecraft makes tall grass and large
     * fern two cells high.
     */
    public static final Block f_50359_ = plant("tall_grass", MapColor.PLANT, true);
    public static final Block f_50360_ = plant("large_fern", MapColor.PLANT, true);
    public static final Block f_50191_ = reg("vine", new VineBlock(p(MapColor.PLANT, 0.2f).noCollission().replaceable()));
    /**
     * The 15-high box serves as the outline too, while Minecraft's cactus outline is full height
     * and only its collision stops at 15.
     */
    public static final Block f_50128_ = shaped("cactus", p(MapColor.PLANT, 0.4f).m_60955_(), 1, 0, 1, 15, 15, 15);
    public static final Block f_50130_ = plant("sugar_cane", MapColor.PLANT, false);
    /**
     * Fixed centred stalk with no growth properties or per-position offset, unlike Minecraft's
     * bamboo.
     */
    public static final Block f_50571_ = shaped("bamboo", p(MapColor.PLANT, 1).m_60955_(), 6.5, 0, 6.5, 9.5, 16, 9.5);
    public static final Block f_50570_ = plant("bamboo_sapling", MapColor.WOOD, false);
    public static final Block f_50072_ = plant("brown_mushroom", MapColor.BROWN, false);
    public static final Block f_50073_ = plant("red_mushroom", MapColor.RED, false);

    static { reg("brewing_stand", new Block(rock(MapColor.METAL, 0.5f).m_60955_())); }

    private static Block reg(String name, Block b) { return Registry.m_122965_(BuiltInRegistries.f_256975_, new ResourceLocation("minecraft", name), b); }
    private static Properties p(MapColor c, float hardness) { return Properties.of().mapColor(c).m_60978_(hardness); }
    private static Properties rock(MapColor c, float hardness) { return p(c, hardness).requiresCorrectToolForDrops(); }
    private static Block solid(String name, MapColor c, float hardness) { return reg(name, new Block(p(c, hardness))); }
    private static Block stone(String name, MapColor c, float hardness) { return reg(name, new Block(rock(c, hardness))); }
    private static Block glass(String name, MapColor c) { return reg(name, new Block(p(c, 0.3f).m_60955_())); }

    private static Block plant(String name, MapColor c, boolean replaceable) {
        Properties q = p(c, 0).noCollission();
        return reg(name, new Block(replaceable ? q.replaceable() : q));
    }

    /** A block with one fixed box (1/16 units) as shape and collision. */
    private static Block shaped(String name, Properties q, double... box) {
        VoxelShape shape = Block.m_49796_(box[0], box[1], box[2], box[3], box[4], box[5]);
        return reg(name, new Block(q) {
            @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return shape; }
        });
    }
}
