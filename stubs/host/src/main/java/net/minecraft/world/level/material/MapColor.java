// Stand-in for Minecraft's MapColor: the colour a block shows on a map (RGB without alpha).
package net.minecraft.world.level.material;

/**
 * Only some of Minecraft's map colours appear here, each with just its RGB value; the real ones
 * also carry an id.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0), GRASS = new MapColor(0x7FB238), SAND = new MapColor(0xF7E9A3), WOOL = new MapColor(0xC7C7C7),
            ICE = new MapColor(0xA0A0FF), METAL = new MapColor(0xA7A7A7), PLANT = new MapColor(0x007C00), SNOW = new MapColor(0xFFFFFF),
            CLAY = new MapColor(0xA4A8B8), DIRT = new MapColor(0x976D4D), STONE = new MapColor(0x707070), WATER = new MapColor(0x4040FF),
            WOOD = new MapColor(0x8F7748), QUARTZ = new MapColor(0xFFFCF5), ORANGE = new MapColor(0xD87F33), YELLOW = new MapColor(0xE5E533),
            GRAY = new MapColor(0x4C4C4C), CYAN = new MapColor(0x4C7F99), BLUE = new MapColor(0x334CB2), BROWN = new MapColor(0x664C33),
            GREEN = new MapColor(0x667F33), RED = new MapColor(0x993333), BLACK = new MapColor(0x191919), GOLD = new MapColor(0xFAEE4D),
            DIAMOND = new MapColor(0x5CDBD5), DEEPSLATE = new MapColor(0x646464), TERRACOTTA = new MapColor(0x9C5E48), PODZOL = new MapColor(0x815631);
    public final int f_283871_;

    private MapColor(int col) { f_283871_ = col; }
}
