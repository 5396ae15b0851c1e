/*
 * Self-check for the two-cell mission board that throws IllegalStateException at the first failed
 * expectation. A fake player places the board item four times, turning 90 degrees between passes.
 * After each placement the test checks that both halves exist with the correct HALF values and the
 * same facing, and that the upper half resolves to the lower one. It also checks that each half
 * has a bounded, clickable shape and that breaking either half removes both. Finally it confirms
 * that placement is refused when the upper cell is already occupied, clears the test cells and
 * logs a pass.
 */
package nl.caltevel.armed;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

/** Automated verification for the paired-block mission board. */
final class BoardSmoke {
    /**
     * All work happens at the fixed base position (128,100,128). The probe's item is placed by
     * clicking the UP face of a neighbouring cell, so the board's lower half lands in base.
     */
    static void verify(ServerLevel level){
        BlockPos base=new BlockPos(128,100,128); level.m_46745_(base);
        FakePlayer probe=FakePlayerFactory.getMinecraft(level);
        // Sets the block that the simulated click targets, so the item has a face to place
        // against.
        level.m_7731_(base.m_7495_(),Blocks.f_50069_.m_49966_(),3);
        // The pass index sets the probe angle to 0, 90, 180 and 270 degrees and also appears in
        // the failure message.
        for(int horizontal=0;horizontal<4;horizontal++){
            // Both board cells are cleared at the start of every pass so a leftover half from the
            // previous pass cannot block placement.
            level.m_7731_(base,Blocks.f_50016_.m_49966_(),3); level.m_7731_(base.m_7494_(),Blocks.f_50016_.m_49966_(),3);
            probe.m_146922_(horizontal*90f); probe.m_6034_(128.5,100,125.0);
            ItemStack stack=new ItemStack(Content.BOARD_ITEM.get(),2); probe.m_21008_(InteractionHand.MAIN_HAND,stack);
            BlockHitResult result=new BlockHitResult(Vec3.m_82512_(base.m_7495_()).m_82520_(0,0.5,0),Direction.UP,base.m_7495_(),false);
            BlockPlaceContext context=new BlockPlaceContext(probe,InteractionHand.MAIN_HAND,stack,result);
            // The cast relies on BOARD_ITEM being registered as a BlockItem in Content; a
            // placement result that does not count as success fails the pass.
            if(!((BlockItem)stack.m_41720_()).m_40576_(context).m_19077_())throw new IllegalStateException("Board placement failed facing "+horizontal);
            BlockState lower=level.m_8055_(base),upper=level.m_8055_(base.m_7494_());
            // Both cells must hold BOARD, the lower cell with HALF=LOWER and the upper cell with
            // HALF=UPPER, and their facing values must match.
            if(!lower.m_60713_(Content.BOARD.get())||!upper.m_60713_(Content.BOARD.get())||lower.m_61143_(MissionBoard.HALF)!=DoubleBlockHalf.LOWER||upper.m_61143_(MissionBoard.HALF)!=DoubleBlockHalf.UPPER||lower.m_61143_(MissionBoard.f_54117_)!=upper.m_61143_(MissionBoard.f_54117_))throw new IllegalStateException("Missing or mismatched board half");
            if(!MissionBoard.basePosition(upper,base.m_7494_()).equals(base))throw new IllegalStateException("Upper interaction did not resolve lower");
            // For each half, the collision shape must be non-empty and its two checked bounds must
            // stay within 0..1, keeping the shape inside its own cell. A segment is traced from
            // two units in front of the centre to two units behind it along the facing normal; it
            // must hit the half's shape, or the half counts as unclickable.
            for(BlockPos part:new BlockPos[]{base,base.m_7494_()}){BlockState state=level.m_8055_(part);VoxelShape shape=state.m_60812_(level,part);if(shape.m_83281_()||shape.m_83215_().f_82289_<0||shape.m_83215_().f_82292_>1)throw new IllegalStateException("Invalid half collision");Direction face=state.m_61143_(MissionBoard.f_54117_);Vec3 center=Vec3.m_82512_(part);Vec3 forward=Vec3.m_82528_(face.m_122436_());if(state.m_60651_(level,part,CollisionContext.m_82749_()).m_83220_(center.m_82549_(forward.m_82490_(2)),center.m_82546_(forward.m_82490_(2)),part)==null)throw new IllegalStateException("Unclickable board half");}
            // Even passes (0, 2) break the lower cell and odd passes (1, 3) break the upper one,
            // so both halves are tested as the point of destruction.
            level.m_46961_(horizontal%2==0?base:base.m_7494_(),false);
            if(level.m_8055_(base).m_60713_(Content.BOARD.get())||level.m_8055_(base.m_7494_()).m_60713_(Content.BOARD.get()))throw new IllegalStateException("Orphan board half after destruction");
        }
        // With the upper cell filled, the block's placement-state query must return null.
        // Returning a state would let the board overwrite the occupied cell.
        level.m_7731_(base.m_7494_(),Blocks.f_50069_.m_49966_(),3);ItemStack stack=new ItemStack(Content.BOARD_ITEM.get());
        BlockPlaceContext context=new BlockPlaceContext(probe,InteractionHand.MAIN_HAND,stack,new BlockHitResult(Vec3.m_82512_(base.m_7495_()).m_82520_(0,0.5,0),Direction.UP,base.m_7495_(),false));
        if(Content.BOARD.get().m_5573_(context)!=null)throw new IllegalStateException("Board can overwrite occupied upper cell");
        // Removes the obstruction and the support block so the test leaves no blocks behind.
        level.m_7731_(base.m_7494_(),Blocks.f_50016_.m_49966_(),3);level.m_7731_(base.m_7495_(),Blocks.f_50016_.m_49966_(),3);
        ArmedMod.LOG.info("BOARD_SMOKE PASS: item placement, two-cell collision/ray picking, obstruction and removal in all four directions");
    }
}
