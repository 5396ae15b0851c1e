// Stand-in for Minecraft's CrossCollisionBlock: a centre post joined to its four horizontal neighbours (fences, bars).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CrossCollisionBlock extends Block {
    private final double half, collisionHeight;

    protected CrossCollisionBlock(BlockBehaviour.Properties p, double half, double collisionHeight) {
        super(p);
        this.half = half; this.collisionHeight = collisionHeight;
        m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61368_, false).m_61124_(BlockStateProperties.f_61369_, false)
                .m_61124_(BlockStateProperties.f_61370_, false).m_61124_(BlockStateProperties.f_61371_, false));
    }

    /**
     * Only the four side flags, where Minecraft adds a waterlogged one. Nothing in this class or
     * FenceBlock sets the flags from neighbours, so fence arms stay as written, where Minecraft
     * joins fences on placement and neighbour change.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(BlockStateProperties.f_61368_, BlockStateProperties.f_61369_, BlockStateProperties.f_61370_, BlockStateProperties.f_61371_);
    }

    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return shape(s, 16); }
    @Override public VoxelShape m_5939_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return shape(s, collisionHeight); }

    private VoxelShape shape(BlockState s, double h) {
        return cross(half, h, s.m_61143_(BlockStateProperties.f_61368_), s.m_61143_(BlockStateProperties.f_61369_),
                s.m_61143_(BlockStateProperties.f_61370_), s.m_61143_(BlockStateProperties.f_61371_));
    }

    /** A post of half-width w (1/16 units) and height h, with an arm to each joined side. */
    static VoxelShape cross(double w, double h, boolean n, boolean e, boolean s, boolean west) {
        double a = 8 - w, b = 8 + w;
        VoxelShape v = m_49796_(a, 0, a, b, h, b);
        if (n) v = Shapes.m_83110_(v, m_49796_(a, 0, 0, b, h, a));
        if (e) v = Shapes.m_83110_(v, m_49796_(b, 0, a, 16, h, b));
        if (s) v = Shapes.m_83110_(v, m_49796_(a, 0, b, b, h, 16));
        if (west) v = Shapes.m_83110_(v, m_49796_(0, 0, a, a, h, b));
        return v;
    }
}
