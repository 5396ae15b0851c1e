// Stand-in for Minecraft's Level (net.minecraft.world.level): blocks, block entities, time, rules and explosions of one dimension.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    private static final Holder<Biome> PLAINS = new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains")), new Biome());
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final WorldBorder border = new WorldBorder();
    private final GameRules rules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime, dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; f_46443_ = isClientSide; }

    private static ResourceKey<Level> key(String id) { return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)); }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public long m_46467_() { return gameTime; }

    public long m_46468_() { return dayTime; }

    @Override public WorldBorder m_6857_() { return border; }

    public GameRules m_46469_() { return rules; }

    public DamageSources m_269111_() { return damageSources; }

    @Override public boolean m_5776_() { return f_46443_; }

    /**
     * Every dimension here is 384 tall starting from -64. Vanilla takes both values from the
     * dimension type, so the nether and the end differ.
     */
    @Override public int m_141928_() { return 384; }

    @Override public int m_141937_() { return -64; }

    @Override public MinecraftServer m_7654_() { return null; }

    public abstract ChunkSource m_7726_();

    @Override public LevelChunk m_6325_(int x, int z) { return (LevelChunk) m_7726_().m_7587_(x, z, ChunkStatus.f_62326_, true); }

    public LevelChunk m_46745_(BlockPos p) { return m_6325_(p.m_123341_() >> 4, p.m_123343_() >> 4); }

    @Override public boolean m_7232_(int x, int z) { return m_7726_().m_5563_(x, z); }

    @Override public BlockState m_8055_(BlockPos p) { return m_151570_(p) ? Blocks.f_50016_.m_49966_() : m_46745_(p).m_8055_(p); }

    @Override public BlockEntity m_7702_(BlockPos p) { return m_151570_(p) ? null : m_46745_(p).m_7702_(p); }

    public void m_46747_(BlockPos p) { if (!m_151570_(p)) m_46745_(p).m_8114_(p); }

    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        if (x < -30000000 || z < -30000000 || x >= 30000000 || z >= 30000000) return m_5736_() + 1;
        return m_7232_(x >> 4, z >> 4) ? m_6325_(x >> 4, z >> 4).m_5885_(type, x & 15, z & 15) + 1 : m_141937_();
    }

    /**
     * Every position reports plains here, whatever the chunk holds. Vanilla reads the biome stored
     * for that position.
     */
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return PLAINS; }

    @Override @SuppressWarnings("unchecked")
    public <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = BuiltInRegistries.f_257047_.m_7745_(key.m_135782_());
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (HolderLookup<T>) registry.m_255303_();
    }

    @Override public boolean m_6933_(BlockPos p, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(p)) return false;
        BlockState old = m_46745_(p).m_6978_(p, state, (flags & 64) != 0);
        if (old == null || m_8055_(p) != state) return old != null;
        // Only shape updates reach the neighbours. Vanilla's flag-1 neighbour-changed
        // notifications, which redstone and falling blocks react to, are never sent, and neither
        // is the flag-2 sync to clients.
        if ((flags & 16) == 0 && recursionLeft > 0) {
            int f = flags & -34; // neighbours: no neighbour updates, drops not suppressed
            for (Direction d : new Direction[] {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP}) {
                BlockPos np = p.m_121945_(d);
                BlockState ns = m_8055_(np), updated = ns.m_60728_(d.m_122424_(), state, this, np, p);
                if (updated == ns) continue;
                if (!updated.m_60795_()) m_6933_(np, updated, f, recursionLeft - 1);
                else if (!f_46443_) m_7740_(np, true, null, recursionLeft - 1);
            }
        }
        return true;
    }

    @Override public boolean m_7740_(BlockPos p, boolean drop, Entity breaker, int recursionLeft) {
        BlockState s = m_8055_(p);
        if (s.m_60795_()) return false;
        if (drop && !f_46443_) Block.m_49881_(s, this, p, s.m_155947_() ? m_7702_(p) : null, breaker, ItemStack.f_41583_);
        // The cell always becomes this default state. Vanilla puts the block's fluid in its place,
        // so a waterlogged block leaves its water behind.
        return m_6933_(p, Blocks.f_50016_.m_49966_(), 3, recursionLeft);
    }

    /** Sounds and particles of a level event; a headless world shows none. */
    @Override public void m_46796_(int type, BlockPos pos, int data) {}

    /** Explodes unless ExplosionEvent.Start is cancelled: Detonate may trim the blocks, which are then removed. */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        boolean breaks = interaction != ExplosionInteraction.NONE && (interaction != ExplosionInteraction.MOB || rules.m_46207_(GameRules.f_46132_));
        Explosion e = new Explosion(this, source, x, y, z, radius, false, breaks ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP);
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, e))) return e;
        e.m_46061_();
        e.m_46075_(true);
        return e;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}
