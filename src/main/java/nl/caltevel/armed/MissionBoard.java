/*
 * Defines a two-block-tall block that faces a horizontal direction. The lower half is the one
 * placed, the upper half is set above it right after, and each half stays only while its matching
 * partner is present. Shapes for both halves are built once facing north and rotated into
 * facing-indexed arrays, which serve for both outline and collision. Using either half opens the
 * mission service at the lower half's position, and breaking the upper half also breaks the lower
 * one.
 */
package nl.caltevel.armed;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Two-block-tall mission board; each half is its own block state with its own rotated shape. */
public final class MissionBoard extends HorizontalDirectionalBlock {
    /**
     * Tells the two halves apart; the facing property comes from the parent class.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    /**
     * Indexed by turn(): 0 north, 1 east, 2 south, 3 west.
     */
    private static final VoxelShape[] LOWER = new VoxelShape[4];
    private static final VoxelShape[] UPPER = new VoxelShape[4];

    static {
        // Union of six boxes given in sixteenths of a block, modelled facing north.
        VoxelShape lowerNorth = Shapes.m_83124_(
                Block.m_49796_(0,0,6,2,16,10), Block.m_49796_(14,0,6,16,16,10),
                Block.m_49796_(1,0,3,15,7,14), Block.m_49796_(0,8,2,16,10,15),
                Block.m_49796_(1,10,6,15,16,10), Block.m_49796_(2,10,3,7,14,6));
        VoxelShape upperNorth = Shapes.m_83124_(
                Block.m_49796_(0,0,6,2,16,10), Block.m_49796_(14,0,6,16,16,10),
                Block.m_49796_(1,0,6,15,15,10), Block.m_49796_(0,13,4,16,16,12),
                Block.m_49796_(0,6,2,2,11,6), Block.m_49796_(14,6,2,16,11,6));
        // Slot i holds the north shape after i quarter turns.
        for(int i=0;i<4;i++){ LOWER[i]=rotateShape(lowerNorth,i); UPPER[i]=rotateShape(upperNorth,i); }
    }

    /**
     * Each turn maps (x, z) to (1 − z, x) in unit coordinates. Box x 0..0.125, z 0.375..0.625
     * gives corners (0.625, 0) and (0.375, 0.125), passed ordered as min and max. The one-element array lets the
     * lambda replace the running union.
     */
    private static VoxelShape rotateShape(VoxelShape input, int turns) {
        VoxelShape[] result = {Shapes.m_83040_()};
        input.m_83286_((x1,y1,z1,x2,y2,z2) -> {
            double ax=x1, az=z1, bx=x2, bz=z2;
            for(int i=0;i<turns;i++){
                double nax=1.0-az, naz=ax, nbx=1.0-bz, nbz=bx;
                ax=nax; az=naz; bx=nbx; bz=nbz;
            }
            // The corners are reordered because a turn can make the max corner the smaller one.
            result[0] = Shapes.m_83110_(result[0], Shapes.m_83048_(Math.min(ax,bx), y1, Math.min(az,bz), Math.max(ax,bx), y2, Math.max(az,bz)));
        });
        return result[0].m_83296_();
    }

    /**
     * NORTH, and also UP or DOWN, map to 0.
     */
    private static int turn(Direction d){
        return switch(d){
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    public MissionBoard(BlockBehaviour.Properties p) {
        super(p);
        // New boards default to facing north as the lower half.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b){ b.m_61104_(f_54117_, HALF); }

    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c){
        return (s.m_61143_(HALF)==DoubleBlockHalf.UPPER?UPPER:LOWER)[turn(s.m_61143_(f_54117_))];
    }
    @Override public VoxelShape m_5939_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c){ return m_5940_(s,l,p,c); }

    /**
     * Returning null cancels placement. The position must be below the top build row and the block
     * above must be replaceable, so the upper half has room. The board is turned to face the
     * placing player.
     */
    @Override public BlockState m_5573_(BlockPlaceContext c){
        BlockPos p=c.m_8083_(); Level l=c.m_43725_();
        if(p.m_123342_()>=l.m_151558_()-1 || !l.m_8055_(p.m_7494_()).m_60629_(c)) return null;
        BlockState s=m_49966_().m_61124_(f_54117_, c.m_8125_().m_122424_());
        return s.m_60710_(l,p)?s:null;
    }

    /**
     * Only the server adds the upper half, reusing the placed facing. Placement has already
     * checked the space above.
     */
    @Override public void m_6402_(Level l, BlockPos p, BlockState s, LivingEntity placer, ItemStack stack){
        if(!l.f_46443_) l.m_7731_(p.m_7494_(), s.m_61124_(HALF,DoubleBlockHalf.UPPER), 3);
    }

    /**
     * The upper half needs a lower half of this block with the same facing directly below it. The
     * lower half needs a sturdy top face beneath.
     */
    @Override public boolean m_7898_(BlockState s, LevelReader l, BlockPos p){
        if(s.m_61143_(HALF)==DoubleBlockHalf.UPPER){
            BlockState below=l.m_8055_(p.m_7495_());
            return below.m_60713_(this)&&below.m_61143_(HALF)==DoubleBlockHalf.LOWER&&below.m_61143_(f_54117_)==s.m_61143_(f_54117_);
        }
        return l.m_8055_(p.m_7495_()).m_60783_(l, p.m_7495_(), Direction.UP);
    }

    /**
     * A half turns to air when the neighbour on its partner side is no longer this block or is the
     * same half. For example, removing the lower half turns the upper half to air.
     */
    @Override public BlockState m_7417_(BlockState s, Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos np){
        boolean upper=s.m_61143_(HALF)==DoubleBlockHalf.UPPER;
        Direction pair=upper?Direction.DOWN:Direction.UP;
        if(d==pair&&(!n.m_60713_(this)||n.m_61143_(HALF)==s.m_61143_(HALF))) return Blocks.f_50016_.m_49966_();
        // The lower half also turns to air when its support below stops meeting the survival rule.
        if(d==Direction.DOWN&&!s.m_60710_(l,p)) return Blocks.f_50016_.m_49966_();
        return super.m_7417_(s,d,n,l,p,np);
    }

    /**
     * Both halves resolve to the lower half's position, so the service always gets one key per
     * board.
     */
    public static BlockPos basePosition(BlockState s, BlockPos p){ return s.m_61143_(HALF)==DoubleBlockHalf.UPPER?p.m_7495_():p; }

    /**
     * Opens the service only on the server and only for the main hand. The client reports success
     * and the server reports consume.
     */
    @Override public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player player, InteractionHand hand, BlockHitResult hit){
        if(hand==InteractionHand.MAIN_HAND && player instanceof ServerPlayer sp){
            if(ArmedMod.service!=null) ArmedMod.service.open(sp, basePosition(s,p));
            else sp.m_5661_(Component.m_237113_("Mission service unavailable; check the server log."), false);
        }
        return InteractionResult.m_19078_(l.f_46443_);
    }

    /**
     * Breaking the upper half also destroys the lower half, which drops items only for players not
     * in creative.
     */
    @Override public void m_5707_(Level l, BlockPos p, BlockState s, Player player){
        if(!l.f_46443_ && s.m_61143_(HALF)==DoubleBlockHalf.UPPER){
            BlockPos lower=p.m_7495_();
            if(l.m_8055_(lower).m_60713_(this)) l.m_46953_(lower, !player.m_7500_(), player);
        }
        super.m_5707_(l,p,s,player);
    }

    @Override public BlockState m_6843_(BlockState s, Rotation r){ return s.m_61124_(f_54117_,r.m_55954_(s.m_61143_(f_54117_))); }
    /**
     * Mirroring is done as the rotation the mirror gives for the current facing.
     */
    @Override public BlockState m_6943_(BlockState s, Mirror m){ return m_6843_(s,m.m_54846_(s.m_61143_(f_54117_))); }
}
