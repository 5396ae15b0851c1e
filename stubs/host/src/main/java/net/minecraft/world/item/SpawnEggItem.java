// Stand-in for Minecraft's SpawnEggItem (no egg is registered in the stand-in; an instanceof target of the mod).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties p) { super(p); }
}
