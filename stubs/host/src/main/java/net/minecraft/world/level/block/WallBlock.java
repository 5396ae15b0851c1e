// Stand-in for Minecraft's WallBlock: a wall post with a low or tall side on each joined side.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block {
    private static final EnumProperty<WallSide> N = BlockStateProperties.f_61379_, E = BlockStateProperties.f_61378_, S = BlockStateProperties.f_61380_, W = BlockStateProperties.f_61381_;

    public WallBlock(BlockBehaviour.Properties p) { super(p); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(N, E, S, W); }
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return shape(s, 16); }
    @Override public VoxelShape m_5939_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return shape(s, 24); }

    private static VoxelShape shape(BlockState s, double h) {
        // Low and tall sides give the same shape here, and there are no up or waterlogged
        // properties, unlike Minecraft's wall.
        return CrossCollisionBlock.cross(4, h, s.m_61143_(N) != WallSide.NONE, s.m_61143_(E) != WallSide.NONE, s.m_61143_(S) != WallSide.NONE, s.m_61143_(W) != WallSide.NONE);
    }
}
