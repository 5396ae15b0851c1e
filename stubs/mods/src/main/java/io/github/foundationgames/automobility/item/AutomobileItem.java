// Stand-in for Automobility's AutomobileItem: the prefab automobiles (their frame, wheel and engine) and one creative stack per prefab.
package io.github.foundationgames.automobility.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AutomobileItem extends Item {
    public static final List<CompoundTag> PREFABS = new ArrayList<>(List.of(prefab("standard", "standard", "iron"), prefab("shopping_cart", "steel", "stone"), prefab("c_arr", "off_road", "copper")));

    public AutomobileItem(Item.Properties properties) { super(properties); }

    private static CompoundTag prefab(String frame, String wheel, String engine) {
        CompoundTag parts = new CompoundTag();
        parts.m_128359_("frame", "automobility:" + frame);
        parts.m_128359_("wheel", "automobility:" + wheel);
        parts.m_128359_("engine", "automobility:" + engine);
        return parts;
    }

    /** One stack of this item per prefab, its parts in the stack's tag; walks a copy, so the list may change meanwhile. */
    public void provideCreativeOutput(CreativeModeTab.Output output) {
        for (CompoundTag parts : List.copyOf(PREFABS)) {
            ItemStack stack = new ItemStack(this);
            stack.m_41784_().m_128365_("Automobile", parts.m_6426_());
            output.accept(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }
}
