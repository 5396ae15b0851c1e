// Stand-in for Minecraft's BlockBehaviour (net.minecraft.world.level.block.state): overridable block hooks, block properties and the state base.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;

public abstract class BlockBehaviour {
    private static final Property<?>[][] SIDES = {
            {BlockStateProperties.f_61368_, BlockStateProperties.f_61369_, BlockStateProperties.f_61370_, BlockStateProperties.f_61371_},
            {BlockStateProperties.f_61379_, BlockStateProperties.f_61378_, BlockStateProperties.f_61380_, BlockStateProperties.f_61381_}};
    public final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /**
     * Minecraft's base shape is always a full block; here a block without collision also gets an
     * empty shape.
     */
    public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return properties.hasCollision ? Shapes.m_83144_() : Shapes.m_83040_(); }
    public VoxelShape m_5939_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return properties.hasCollision ? m_5940_(s, l, p, c) : Shapes.m_83040_(); }
    public boolean m_7898_(BlockState s, LevelReader l, BlockPos p) { return true; }
    public BlockState m_7417_(BlockState s, Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos np) { return s; }
    public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public BlockState m_6943_(BlockState s, Mirror m) { return s; }
    /** Runs when state s at p is replaced by now (before its block entity goes). */
    public void onRemove(BlockState s, Level l, BlockPos p, BlockState now, boolean moved) {}

    /** Turns every facing and the four side connections (fence, bars, wall, vine) by the rotation. */
    public BlockState m_6843_(BlockState s, Rotation r) {
        BlockState out = s;
        for (Property<?> p : s.m_61148_().keySet()) if (p instanceof DirectionProperty d) out = out.m_61124_(d, r.m_55954_(s.m_61143_(d)));
        for (Property<?>[] ring : SIDES)
            if (s.m_61138_(ring[0])) for (int i = 0; i < 4; i++) out = with(out, ring[(i + r.ordinal()) % 4], s.m_61143_(ring[i]));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> p, Comparable<?> v) { return s.m_61124_(p, (T) v); }

    public boolean canBeReplaced(BlockState s, BlockPlaceContext c) {
        return properties.replaceable && (c.m_43722_().m_41619_() || !c.m_43722_().m_150930_(s.m_60734_().m_5456_()));
    }

    public static class Properties {
        public float destroyTime, explosionResistance;
        public boolean hasCollision = true, canOcclude = true, requiresTool, isAir, replaceable, liquid;
        public MapColor mapColor = MapColor.NONE;

        public static Properties of() { return new Properties(); }

        public static Properties m_60926_(BlockBehaviour b) {
            Properties s = b.properties, p = new Properties();
            p.destroyTime = s.destroyTime; p.explosionResistance = s.explosionResistance; p.hasCollision = s.hasCollision; p.canOcclude = s.canOcclude;
            p.requiresTool = s.requiresTool; p.isAir = s.isAir; p.replaceable = s.replaceable; p.liquid = s.liquid; p.mapColor = s.mapColor;
            return p;
        }

        public Properties m_60913_(float destroyTime, float resistance) { this.destroyTime = destroyTime; explosionResistance = Math.max(0, resistance); return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties liquid() { liquid = true; return this; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private Boolean solid;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        protected abstract BlockState asState();

        public Block m_60734_() { return f_61112_; }
        public boolean m_60713_(Block b) { return f_61112_ == b; }
        public boolean m_204336_(TagKey<Block> tag) { return BlockTags.contains(tag, f_61112_); }
        public boolean m_60795_() { return f_61112_.properties.isAir; }
        public boolean m_60815_() { return f_61112_.properties.canOcclude; }
        public boolean m_155947_() { return f_61112_ instanceof EntityBlock; }
        /**
         * This gives only water or empty, chosen by the liquid flag, rather than asking the block
         * for its fluid state as Minecraft does.
         */
        public FluidState m_60819_() { return f_61112_.properties.liquid ? FluidState.WATER : FluidState.EMPTY; }
        public MapColor m_284242_(BlockGetter l, BlockPos p) { return f_61112_.properties.mapColor; }
        public float m_60800_(BlockGetter l, BlockPos p) { return f_61112_.properties.destroyTime; }
        public boolean m_60834_() { return f_61112_.properties.requiresTool; }
        public VoxelShape m_60651_(BlockGetter l, BlockPos p, CollisionContext c) { return f_61112_.m_5940_(asState(), l, p, c); }
        public VoxelShape m_60742_(BlockGetter l, BlockPos p, CollisionContext c) { return f_61112_.m_5939_(asState(), l, p, c); }
        public VoxelShape m_60812_(BlockGetter l, BlockPos p) { return m_60742_(l, p, CollisionContext.m_82749_()); }
        public boolean m_60710_(LevelReader l, BlockPos p) { return f_61112_.m_7898_(asState(), l, p); }
        public boolean m_60629_(BlockPlaceContext c) { return f_61112_.canBeReplaced(asState(), c); }
        public BlockState m_60717_(Rotation r) { return f_61112_.m_6843_(asState(), r); }

        /** Legacy "solid": a collision box that fills most of the cell or its whole height (worked out without a level). */
        public boolean m_280296_() {
            // Minecraft's cut-off for the average size is 0.7291666…, slightly below the 0.73 used
            // here, and it also honours forced solid on or off settings.
            if (solid == null) {
                VoxelShape c = f_61112_.m_5939_(asState(), null, BlockPos.f_121853_, CollisionContext.m_82749_());
                if (c.m_83281_()) solid = false;
                else {
                    AABB b = c.m_83215_();
                    double x = b.f_82291_ - b.f_82288_, y = b.f_82292_ - b.f_82289_, z = b.f_82293_ - b.f_82290_;
                    solid = (x + y + z) / 3 >= 0.73 || y >= 1;
                }
            }
            return solid;
        }

        /** True when the collision box covers the whole face on that side. */
        public boolean m_60783_(BlockGetter l, BlockPos p, Direction d) {
            // This is judged from the collision shape's bounding box, so a shape with gaps counts
            // as long as its bounds reach the face. Minecraft tests that the face of the block's
            // support shape is actually full.
            VoxelShape s = m_60812_(l, p);
            if (s.m_83281_()) return false;
            AABB b = s.m_83215_();
            double e = 1e-7;
            boolean x = b.f_82288_ <= e && b.f_82291_ >= 1 - e, y = b.f_82289_ <= e && b.f_82292_ >= 1 - e, z = b.f_82290_ <= e && b.f_82293_ >= 1 - e;
            return switch (d) {
                case DOWN -> x && z && b.f_82289_ <= e;
                case UP -> x && z && b.f_82292_ >= 1 - e;
                case NORTH -> x && y && b.f_82290_ <= e;
                case SOUTH -> x && y && b.f_82293_ >= 1 - e;
                case WEST -> y && z && b.f_82288_ <= e;
                default -> y && z && b.f_82291_ >= 1 - e;
            };
        }

        /** A right click on this block: runs the block's use hook. */
        public InteractionResult m_60664_(Level l, Player player, InteractionHand hand, BlockHitResult hit) { return f_61112_.m_6227_(asState(), l, hit.m_82425_(), player, hand, hit); }

        /** This state's reaction to a change of its neighbour on side d (the block's updateShape hook). */
        public BlockState m_60728_(Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos np) { return f_61112_.m_7417_(asState(), d, n, l, p, np); }

        /** Called by the level after this state was set at p (nothing reacts in the stand-in). */
        public void m_60696_(Level l, BlockPos p, BlockState old, boolean moved) {}
        /** Called by the level when this state at p is being replaced by now (before its block entity goes). */
        public void m_60753_(Level l, BlockPos p, BlockState now, boolean moved) { f_61112_.onRemove(asState(), l, p, now, moved); }
    }
}
