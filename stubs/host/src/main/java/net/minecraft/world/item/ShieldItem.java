// Stand-in for Minecraft's ShieldItem (no shield is registered in the stand-in; an instanceof target of the mod).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties p) { super(p); }
}
