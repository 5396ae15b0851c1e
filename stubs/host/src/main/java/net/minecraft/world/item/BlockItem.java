// Stand-in for Minecraft's BlockItem: the item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties p) { super(p); this.block = block; BY_BLOCK.put(block, this); }

    @Override public InteractionResult useOn(UseOnContext c) { return m_40576_(new BlockPlaceContext(c)); }

    /** Places the block's placement state (refused when it cannot go there), runs setPlacedBy and uses one item unless creative. */
    public InteractionResult m_40576_(BlockPlaceContext c) {
        if (!c.canPlace()) return InteractionResult.FAIL;
        Level l = c.m_43725_();
        BlockPos p = c.m_8083_();
        BlockState s = block.m_5573_(c);
        if (s == null || !s.m_60710_(l, p) || !l.m_7731_(p, s, 11)) return InteractionResult.FAIL;
        BlockState placed = l.m_8055_(p);
        if (placed.m_60713_(block)) block.m_6402_(l, p, placed, c.m_43723_(), c.m_43722_());
        Player player = c.m_43723_();
        if (player == null || !player.m_7500_()) c.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(l.f_46443_);
    }
}
