// Stand-in for Minecraft's VineBlock: a vine attached to the faces named by its side flags.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class VineBlock extends Block {
    public static final BooleanProperty f_57835_ = BlockStateProperties.f_61369_;

    public VineBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61368_, false).m_61124_(f_57835_, false)
            .m_61124_(BlockStateProperties.f_61370_, false).m_61124_(BlockStateProperties.f_61371_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // There is no up property, unlike Minecraft's vine, which can also hang from the block
        // above, and there is no spreading.
        b.m_61104_(BlockStateProperties.f_61368_, f_57835_, BlockStateProperties.f_61370_, BlockStateProperties.f_61371_);
    }
}
