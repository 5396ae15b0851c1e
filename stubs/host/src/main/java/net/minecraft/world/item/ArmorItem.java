// Stand-in for Minecraft's ArmorItem: a chest armour piece with its defence points.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final int defense;

    public ArmorItem(int defense, Properties p) { super(p); this.defense = defense; }
    public int getDefense() { return defense; }
}
