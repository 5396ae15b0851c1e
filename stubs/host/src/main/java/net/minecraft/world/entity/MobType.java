// Stand-in for Minecraft's MobType (net.minecraft.world.entity): the creature group of a living entity (undead, ...).
package net.minecraft.world.entity;

public class MobType {
    public static final MobType f_21640_ = new MobType();
    public static final MobType f_21641_ = new MobType();
}
