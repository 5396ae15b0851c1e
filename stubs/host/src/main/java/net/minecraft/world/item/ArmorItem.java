// Stand-in for Minecraft's ArmorItem: a chest armour piece with its defence points.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(int defense, Properties p) { super(p); }
}
