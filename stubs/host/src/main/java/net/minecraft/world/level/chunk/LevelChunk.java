// Stand-in for Minecraft's LevelChunk (net.minecraft.world.level.chunk): a loaded chunk of the flat world, its block entities and capabilities.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class LevelChunk extends ChunkAccess implements ICapabilityProvider {
    private final Level level;
    /** Sections of 16 blocks height, made from the generator on the first write into them. */
    private final BlockState[][] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final CapabilityDispatcher capabilities;
    /** Plumbing: saved entities (each with its type "id") not in the level: the chunk is not loaded, or they join on the next tick. */
    public ListTag entities = new ListTag();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
        sections = new BlockState[level.m_141928_() >> 4][];
        capabilities = CapabilityDispatcher.gather(LevelChunk.class, this);
    }

    /** The flat generator: bedrock at the floor, stone up to 59, dirt 60 to 62, grass block at 63 (sea level), air above. */
    private static BlockState generated(int y) {
        return y == -64 ? Blocks.f_50752_.m_49966_() : y < -64 || y > 63 ? Blocks.f_50016_.m_49966_() : y <= 59 ? Blocks.f_50069_.m_49966_()
                : y <= 62 ? Blocks.f_50493_.m_49966_() : Blocks.f_50440_.m_49966_();
    }

    @Override public Level getWorldForge() { return level; }

    @Override public int m_141928_() { return level.m_141928_(); }

    @Override public int m_141937_() { return level.m_141937_(); }

    @Override public BlockState m_8055_(BlockPos p) {
        int y = p.m_123342_();
        if (m_151562_(y)) return Blocks.f_50016_.m_49966_();
        BlockState[] s = sections[(y - m_141937_()) >> 4];
        return s == null ? generated(y) : s[index(p.m_123341_(), y, p.m_123343_())];
    }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | x & 15; }

    /** Writes the state and runs the remove/place hooks; returns the old state, or null when nothing changed. */
    public BlockState m_6978_(BlockPos p, BlockState state, boolean moving) {
        int y = p.m_123342_(), si = (y - m_141937_()) >> 4;
        BlockState old = m_8055_(p);
        if (old == state) return null;
        BlockState[] s = sections[si];
        if (s == null) {
            s = sections[si] = new BlockState[4096];
            for (int i = 0; i < 4096; i++) s[i] = generated((si << 4) + m_141937_() + (i >> 8));
        }
        s[index(p.m_123341_(), y, p.m_123343_())] = state;
        m_8092_(true);
        if (!level.f_46443_) old.m_60753_(level, p, state, moving);
        if (old.m_155947_() && (!state.m_60713_(old.m_60734_()) || !state.m_155947_())) m_8114_(p);
        if (m_8055_(p) != state) return null;
        if (!level.f_46443_) state.m_60696_(level, p, old, moving);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(p);
            if (be == null) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(p, state);
                if (be != null) { be.m_142339_(level); blockEntities.put(p, be); }
            } else be.m_155250_(state);
        }
        return old;
    }

    @Override public BlockEntity m_7702_(BlockPos p) { return blockEntities.get(p); }

    public void m_8114_(BlockPos p) {
        BlockEntity be = blockEntities.remove(p);
        if (be != null) { be.m_7651_(); m_8092_(true); }
    }

    @Override public int m_5885_(Heightmap.Types type, int x, int z) {
        for (int si = sections.length - 1; si >= 0; si--) {
            int base = (si << 4) + m_141937_();
            if (sections[si] == null && base > 63) continue;
            for (int y = base + 15; y >= base; y--) {
                BlockState s = sections[si] == null ? generated(y) : sections[si][index(x, y, z)];
                if (type.m_64299_().test(s)) return y;
            }
        }
        return m_141937_() - 1;
    }

    /** Plumbing: the changed sections (a palette of states and an index a block), block entities, Forge capabilities and saved entities, as the world saves them. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag(), bes = new ListTag();
        for (int si = 0; si < sections.length; si++) {
            if (sections[si] == null) continue;
            List<BlockState> palette = new ArrayList<>();
            int[] data = new int[4096];
            for (int i = 0; i < 4096; i++) { int k = palette.indexOf(sections[si][i]); if (k < 0) { k = palette.size(); palette.add(sections[si][i]); } data[i] = k; }
            CompoundTag section = new CompoundTag();
            ListTag names = new ListTag();
            for (BlockState state : palette) names.add(NbtUtils.m_129202_(state));
            section.m_128405_("Y", si);
            section.m_128365_("Palette", names);
            section.m_128365_("Data", new IntArrayTag(data));
            list.add(section);
        }
        for (BlockEntity be : blockEntities.values()) bes.add(be.m_187480_());
        tag.m_128365_("Sections", list);
        tag.m_128365_("BlockEntities", bes);
        tag.m_128365_("ForgeCaps", capabilities.serializeNBT());
        tag.m_128365_("Entities", entities.m_6426_());
        return tag;
    }

    /** Plumbing: puts back what save() wrote (no block hooks run). */
    public void load(CompoundTag tag) {
        for (Tag t : tag.m_128437_("Sections", 10)) {
            CompoundTag section = (CompoundTag) t;
            ListTag names = section.m_128437_("Palette", 10);
            int[] data = section.m_128465_("Data");
            BlockState[] s = sections[section.m_128451_("Y")] = new BlockState[4096];
            for (int i = 0; i < 4096; i++) s[i] = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), names.m_128728_(data[i]));
        }
        for (Tag t : tag.m_128437_("BlockEntities", 10)) {
            CompoundTag be = (CompoundTag) t;
            BlockPos p = new BlockPos(be.m_128451_("x"), be.m_128451_("y"), be.m_128451_("z"));
            BlockEntity made = m_8055_(p).m_60734_() instanceof EntityBlock block ? block.m_142194_(p, m_8055_(p)) : null;
            if (made != null) { made.m_142339_(level); made.m_142466_(be); blockEntities.put(p, made); }
        }
        capabilities.deserializeNBT(tag.m_128469_("ForgeCaps"));
        entities = tag.m_128437_("Entities", 10);
    }

    /** Forge: ends the attached capabilities when the chunk is dropped for good. */
    public void invalidateCaps() { capabilities.invalidate(); }

    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return capabilities.getCapability(cap, side); }
}
