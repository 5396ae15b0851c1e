// Stand-in for Minecraft's SlabBlock: a bottom, top or double slab.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> f_56353_ = BlockStateProperties.SLAB_TYPE;

    public SlabBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_56353_, SlabType.BOTTOM)); }
    /**
     * There is only the type property; Minecraft's slab also has a waterlogged property.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_56353_); }

    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return switch (s.m_61143_(f_56353_)) { case TOP -> m_49796_(0, 8, 0, 16, 16, 16); case BOTTOM -> m_49796_(0, 0, 0, 16, 8, 16); default -> m_49796_(0, 0, 0, 16, 16, 16); };
    }
}
