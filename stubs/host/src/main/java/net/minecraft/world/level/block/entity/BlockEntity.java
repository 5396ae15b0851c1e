// Stand-in for Minecraft's BlockEntity (with Forge's persistent data): extra data stored at one block, saved to NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final ResourceLocation type;
    private final BlockPos pos;
    private BlockState blockState;
    protected Level level;
    private CompoundTag persistentData;

    protected BlockEntity(ResourceLocation type, BlockPos pos, BlockState state) { this.type = type; this.pos = pos; this.blockState = state; }

    public void m_142466_(CompoundTag tag) { if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_(); }
    protected void saveAdditional(CompoundTag tag) {}

    /** The data plus id, x, y and z. */
    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        if (persistentData != null && !persistentData.m_128456_()) tag.m_128365_("ForgeData", persistentData.m_6426_());
        tag.m_128359_("id", type.toString());
        tag.m_128405_("x", pos.m_123341_()); tag.m_128405_("y", pos.m_123342_()); tag.m_128405_("z", pos.m_123343_());
        return tag;
    }

    /**
     * This is empty here; Minecraft's version marks the chunk unsaved and updates comparators.
     */
    public void m_6596_() {}
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public void m_155250_(BlockState s) { blockState = s; }
    public void m_142339_(Level level) { this.level = level; }
    /**
     * This is empty here; Minecraft's version sets a removed flag.
     */
    public void m_7651_() {}
}
