// Stand-in for Forge's BlockSnapshot: a block position of a level, taken before a block is placed there.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class BlockSnapshot {
    private final LevelAccessor level; private final BlockPos pos;
    private BlockSnapshot(LevelAccessor level, BlockPos pos) { this.level = level; this.pos = pos; }
    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) { return new BlockSnapshot(level, pos); }
    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
}
