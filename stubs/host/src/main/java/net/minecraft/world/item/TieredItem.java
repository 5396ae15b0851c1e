// Stand-in for Minecraft's TieredItem: a tool of a material tier (0 wood, 1 stone, 2 iron, 3 diamond, 4 netherite).
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final int tier;

    public TieredItem(int tier, Properties p) { super(p); this.tier = tier; }
    public int getTierLevel() { return tier; }
}
