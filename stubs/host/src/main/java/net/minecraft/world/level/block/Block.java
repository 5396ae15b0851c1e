// Stand-in for Minecraft's Block (net.minecraft.world.level.block): a block type with its state definition, placement, break and drop hooks.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties p) {
        super(p);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>(this);
        m_7926_(b);
        f_49792_ = b.create(BlockState::new);
        for (BlockState s : f_49792_.getPossibleStates()) IDS.put(s, IDS.size());
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {}
    protected final void m_49959_(BlockState s) { defaultState = s; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.m_83048_(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16); }
    /** Numeric state id (0 for null and air). */
    public static int m_49956_(BlockState s) { return s == null ? 0 : IDS.getOrDefault(s, 0); }

    public BlockState m_5573_(BlockPlaceContext c) { return m_49966_(); }
    public void m_6402_(Level l, BlockPos p, BlockState s, LivingEntity placer, ItemStack stack) {}
    public void m_5707_(Level l, BlockPos p, BlockState s, Player player) {}

    public float m_7325_() { return properties.explosionResistance; }
    @Override public Item m_5456_() { return Item.BY_BLOCK.getOrDefault(this, Items.f_41852_); }

    /**
     * Loot of a broken block (the tool only matters for shears): its own item (stone gives cobblestone, grass block dirt,
     * diamond ore a diamond); nothing for the upper half of a two-cell block, nor for leaves, vines and grass-likes unless
     * cut with shears. A block outside minecraft drops only when its mod ships a loot table for it.
     */
    public static List<ItemStack> m_49874_(BlockState s, ServerLevel l, BlockPos p, BlockEntity be, Entity e, ItemStack tool) {
        Block b = s.m_60734_();
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(b);
        ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : Block.class.getClassLoader();
        boolean loot = id.m_135827_().equals("minecraft") || cl.getResource("data/" + id.m_135827_() + "/loot_tables/blocks/" + id.m_135815_() + ".json") != null;
        boolean shearsOnly = b instanceof LeavesBlock || b instanceof VineBlock || b.properties.replaceable && !b.properties.isAir && !b.properties.liquid;
        Item item = b == Blocks.f_50069_ ? Blocks.f_50652_.m_5456_() : b == Blocks.f_50440_ ? Blocks.f_50493_.m_5456_()
                : b == Blocks.f_50089_ ? BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("diamond")) : b.m_5456_();
        if (item == Items.f_41852_ || !loot || shearsOnly && (tool == null || !tool.m_150930_(Items.f_42574_))
                || s.m_61138_(BlockStateProperties.f_61401_) && s.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) return List.of();
        return List.of(new ItemStack(item));
    }

    /** Drops the block's loot (m_49874_) as item entities at the centre of p, on the server. */
    public static void m_49881_(BlockState s, Level l, BlockPos p, BlockEntity be, Entity e, ItemStack tool) {
        if (l instanceof ServerLevel sl)
            for (ItemStack drop : m_49874_(s, sl, p, be, e, tool)) l.m_7967_(new ItemEntity(l, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, drop));
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}"; }
}
