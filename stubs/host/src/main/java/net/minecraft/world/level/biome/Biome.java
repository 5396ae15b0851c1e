// Stand-in for Minecraft's Biome (net.minecraft.world.level.biome): a biome; the flat world has one, plains.
package net.minecraft.world.level.biome;

public class Biome {}
