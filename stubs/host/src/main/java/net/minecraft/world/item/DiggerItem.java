// Stand-in for Minecraft's DiggerItem: a pickaxe, axe or shovel; right for the blocks of its mineable tag its tier can break.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends TieredItem {
    private final TagKey<Block> mineable;

    public DiggerItem(TagKey<Block> mineable, int tier, Properties p) { super(tier, p); this.mineable = mineable; }

    @Override public boolean isCorrectToolForDrops(BlockState s) {
        int tier = getTierLevel();
        if (tier < 3 && s.m_204336_(BlockTags.f_144284_) || tier < 2 && s.m_204336_(BlockTags.f_144285_) || tier < 1 && s.m_204336_(BlockTags.NEEDS_STONE_TOOL)) return false;
        return s.m_204336_(mineable);
    }
}
