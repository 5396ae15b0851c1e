// Stand-in for Minecraft's MobCategory (net.minecraft.world.entity): the spawn group of an entity type.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, MISC }
