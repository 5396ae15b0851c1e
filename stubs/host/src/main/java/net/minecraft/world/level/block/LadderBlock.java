// Stand-in for Minecraft's LadderBlock: a thin ladder against the wall behind its facing.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LadderBlock extends Block {
    public static final DirectionProperty f_54337_ = HorizontalDirectionalBlock.f_54117_;

    public LadderBlock(BlockBehaviour.Properties p) { super(p); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_54337_); }
    /**
     * Unlike Minecraft's ladder, this one has no waterlogged property and never checks for a
     * sturdy wall behind it, so it survives with nothing there.
     */
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return edge(s.m_61143_(f_54337_).m_122424_()); }

    /** A 3/16 thick panel along one side of the cell. */
    static VoxelShape edge(Direction side) {
        return switch (side) {
            case NORTH -> m_49796_(0, 0, 0, 16, 16, 3);
            case SOUTH -> m_49796_(0, 0, 13, 16, 16, 16);
            case WEST -> m_49796_(0, 0, 0, 3, 16, 16);
            default -> m_49796_(13, 0, 0, 16, 16, 16);
        };
    }
}
