// Stand-in for Minecraft's ChestBlock: a single chest holding a 27-slot ChestBlockEntity; its contents spill when it is replaced.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChestBlock extends Block implements EntityBlock {
    private static final VoxelShape SHAPE = m_49796_(1, 0, 1, 15, 14, 15);
    public ChestBlock(BlockBehaviour.Properties p) { super(p); }
    /**
     * Only facing here, with no type or waterlogged property, so chests never pair into a double
     * chest, unlike Minecraft's.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(HorizontalDirectionalBlock.f_54117_); }
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }
    @Override public BlockEntity m_142194_(BlockPos p, BlockState s) { return new ChestBlockEntity(p, s); }

    @Override public void onRemove(BlockState s, Level l, BlockPos p, BlockState now, boolean moved) {
        if (now.m_60713_(this) || !(l.m_7702_(p) instanceof Container c)) return;
        for (int i = 0; i < c.m_6643_(); i++)
            if (!c.m_8020_(i).m_41619_()) l.m_7967_(new ItemEntity(l, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, c.m_8020_(i).m_41777_()));
        c.m_6211_();
    }
}
