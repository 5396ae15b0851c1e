// Stand-in for Minecraft's BlockHitResult (net.minecraft.world.phys): a ray hit (or miss) on a block face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Records a hit or a miss on a block face; the public constructor drops its inside flag, which
 * Minecraft's class keeps.
 */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) { this(true, location, direction, pos); }
    private BlockHitResult(boolean hit, Vec3 location, Direction direction, BlockPos pos) { super(location); miss = !hit; this.direction = direction; blockPos = pos; }
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) { return new BlockHitResult(false, location, direction, pos); }
    public BlockPos m_82425_() { return blockPos; }
    public Direction m_82434_() { return direction; }
    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
