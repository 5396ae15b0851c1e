// Stand-in for Minecraft's DoorBlock: a two-cell door whose halves keep facing and open flag in step and vanish together.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty f_52727_ = BlockStateProperties.OPEN;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;

    /**
     * Unlike Minecraft's door, this class has no placement hook that adds the upper half, so
     * placing one gives only the lower half.
     */
    public DoorBlock(BlockBehaviour.Properties p) { super(p); m_49959_(m_49966_().m_61124_(f_52727_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER)); }
    /**
     * No hinge or powered property, so an open door always swings the same way and redstone does
     * not open it, unlike Minecraft's.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_52730_, f_52726_, f_52727_); }

    /** Closed: a panel on the side away from the facing; open: swung a quarter turn. */
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        Direction side = s.m_61143_(f_52726_).m_122424_();
        return LadderBlock.edge(s.m_61143_(f_52727_) ? Rotation.CLOCKWISE_90.m_55954_(side) : side);
    }

    @Override public boolean m_7898_(BlockState s, LevelReader l, BlockPos p) {
        BlockState below = l.m_8055_(p.m_7495_());
        return s.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? below.m_60783_(l, p.m_7495_(), Direction.UP) : below.m_60713_(this);
    }

    @Override public BlockState m_7417_(BlockState s, Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos np) {
        DoubleBlockHalf half = s.m_61143_(f_52730_);
        if (d == (half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN))
            return n.m_60713_(this) && n.m_61143_(f_52730_) != half ? s.m_61124_(f_52726_, n.m_61143_(f_52726_)).m_61124_(f_52727_, n.m_61143_(f_52727_)) : Blocks.f_50016_.m_49966_();
        return half == DoubleBlockHalf.LOWER && d == Direction.DOWN && !s.m_60710_(l, p) ? Blocks.f_50016_.m_49966_() : s;
    }

    /**
     * Toggles without the sound and game event that Minecraft's door gives.
     */
    @Override public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player player, InteractionHand hand, BlockHitResult hit) {
        l.m_7731_(p, s.m_61124_(f_52727_, !s.m_61143_(f_52727_)), 10);
        return InteractionResult.m_19078_(l.f_46443_);
    }

    /** Opens or closes the door at p (the other half follows through the neighbour update). */
    public void m_153165_(Entity e, Level l, BlockState s, BlockPos p, boolean open) {
        if (s.m_60713_(this) && s.m_61143_(f_52727_) != open) l.m_7731_(p, s.m_61124_(f_52727_, open), 10);
    }
}
