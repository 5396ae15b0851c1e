// Stand-in for Minecraft's LeavesBlock: leaves with a log distance and a persistent (player-placed) flag; they never decay here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LeavesBlock extends Block {
    public static final IntegerProperty f_54418_ = BlockStateProperties.DISTANCE;
    public static final BooleanProperty f_54419_ = BlockStateProperties.PERSISTENT;

    /**
     * Unlike Minecraft's leaves, there is no waterlogged property and no distance update or decay.
     */
    public LeavesBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_54418_, 7).m_61124_(f_54419_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_54418_, f_54419_); }
}
