// Stand-in for Minecraft's ChestBlockEntity: the 27 slots of a chest, saved as an Items list.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(new ResourceLocation("minecraft", "chest"), pos, state); }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items = NonNullList.m_122780_(27, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
    }
    @Override protected void saveAdditional(CompoundTag tag) { ContainerHelper.m_18973_(tag, items); }

    @Override public int m_6643_() { return items.size(); }
    @Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    /**
     * Unlike Minecraft's chest, the stack is not cut down to the maximum stack size, and no loot
     * table is unpacked first.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); m_6596_(); }
    @Override public void m_6211_() { for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_); }
}
