/*
 * Decides whether a square of terrain around a point is untouched natural ground, and turns that
 * ground into a block plan. The private surface scan walks each column down from the WORLD_SURFACE
 * heightmap to the first ground block, or reports why it stopped. Survey builds on it: the
 * constructor checks a 5×5 sample grid, then step walks every column in resumable batches. height
 * and safe drive a Survey to completion. prepare repeats the column scan over the same 45×45
 * square and fills the plan, throwing if the terrain changed since the survey.
 */
package nl.caltevel.armed;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;

public final class TerrainSite {
    private static final TicketType<ChunkPos> WORK = TicketType.m_9465_("caltevel_contract_work", Comparator.comparingLong(ChunkPos::m_45588_), 40);
    /**
     * Keyed by owner UUID, so one chunk can hold a separate search ticket per owner; release
     * passes the same type, level and owner to m_8438_, so callers must pair it with retain using
     * the same owner.
     */
    private static final TicketType<UUID> SEARCH = TicketType.m_9462_("caltevel_contract_search", Comparator.comparing(UUID::toString));
    private static final TagKey<Block> NATURAL = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("caltevel_armed_npcs", "natural_ground"));
    private static final TagKey<Block> CLEARABLE = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("caltevel_armed_npcs", "clearable_vegetation"));
    private static final TagKey<Block> STONE = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "stone"));
    private static final TagKey<Block> SAND = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "sand"));
    /**
     * BOTTOM and TOP are y offsets from the center used by prepare, so plan rows run from at most
     * 9 below to 20 above; TOP is also the default clearance a Survey checks above its base.
     */
    public static final int BOTTOM = -9;
    public static final int TOP = 20;

    public static void hold(ServerLevel level, int i, int j) {
        ChunkPos chunk = new ChunkPos(i, j);
        level.m_7726_().m_8387_(WORK, chunk, 0, chunk);
    }

    static void retain(ServerLevel level, int i, int j, UUID owner) {
        level.m_7726_().m_8387_(SEARCH, new ChunkPos(i, j), 0, owner);
    }

    static void release(ServerLevel level, int i, int j, UUID owner) {
        level.m_7726_().m_8438_(SEARCH, new ChunkPos(i, j), 0, owner);
    }

    /**
     * Blocks that end the downward surface scan, matched by four tags or a fixed block list.
     */
    public static boolean ground(BlockState s) {
        return s.m_204336_(NATURAL) || s.m_204336_(BlockTags.f_144274_) || s.m_204336_(STONE) || s.m_204336_(SAND)
                || s.m_60713_(Blocks.f_50069_) || s.m_60713_(Blocks.f_50334_) || s.m_60713_(Blocks.f_50228_)
                || s.m_60713_(Blocks.f_50122_) || s.m_60713_(Blocks.f_152550_) || s.m_60713_(Blocks.f_49992_)
                || s.m_60713_(Blocks.f_49993_) || s.m_60713_(Blocks.f_50062_) || s.m_60713_(Blocks.f_50394_)
                || s.m_60713_(Blocks.f_49994_) || s.m_60713_(Blocks.f_50129_) || s.m_60713_(Blocks.f_152544_)
                || s.m_60713_(Blocks.f_50127_) || s.m_60713_(Blocks.f_50352_) || s.m_60713_(Blocks.f_152497_)
                || s.m_60713_(Blocks.f_152496_);
    }

    /**
     * A superset of ground that also accepts air, three vanilla tags, the clearable tag and more
     * listed blocks; anything outside it rejects a column.
     */
    public static boolean natural(BlockState s) {
        return s.m_60795_() || ground(s) || s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_)
                || s.m_204336_(BlockTags.f_13041_) || s.m_204336_(CLEARABLE)
                || s.m_60713_(Blocks.f_50034_) || s.m_60713_(Blocks.f_50359_) || s.m_60713_(Blocks.f_50035_)
                || s.m_60713_(Blocks.f_50360_) || s.m_60713_(Blocks.f_50036_) || s.m_60713_(Blocks.f_50125_)
                || s.m_60713_(Blocks.f_50191_) || s.m_60713_(Blocks.f_50128_) || s.m_60713_(Blocks.f_50130_)
                || s.m_60713_(Blocks.f_50571_) || s.m_60713_(Blocks.f_50570_) || s.m_60713_(Blocks.f_50072_)
                || s.m_60713_(Blocks.f_50073_);
    }

    /** Returns MIN_VALUE if the chunk is not loaded or the column has no clean natural surface. */
    static int surfaceHeight(ServerLevel level, int x, int z) {
        // x >> 4 floors toward negative infinity, so x = -1 gives chunk -1 and x = 17 gives chunk
        // 1.
        if (!level.m_7232_(x >> 4, z >> 4)) return Integer.MIN_VALUE;
        Surface column = surface(level, x, z);
        return column.error.isEmpty() ? column.y : Integer.MIN_VALUE;
    }

    /**
     * Returns the scan's reason string, empty on success, without the loaded-chunk check that
     * surfaceHeight makes.
     */
    static String probe(ServerLevel level, int x, int z) {
        return surface(level, x, z).error;
    }

    public static final class Survey {
        private final ServerLevel level;
        private final int x;
        private final int z;
        private final int cut;
        private final int fill;
        private final int radius;
        private final int top;
        /**
         * Row-major index into the side×side square, kept between step calls so a survey can
         * resume.
         */
        private int cursor;
        public int y;
        public int low = Integer.MAX_VALUE;
        public int high = Integer.MIN_VALUE;
        public String rejection = "";
        public boolean done;

        /**
         * Defaults give a 45×45 square (radius 22), the same extent prepare iterates.
         */
        public Survey(ServerLevel level, int x, int z, int cut, int fill) {
            this(level, x, z, cut, fill, 22, TOP);
        }

        public Survey(ServerLevel level, int x, int z, int cut, int fill, int radius, int top) {
            this.radius = radius;
            this.top = top;
            this.level = level;
            this.x = x;
            this.z = z;
            this.cut = cut;
            this.fill = fill;
            int[] samples = new int[25];
            int sample = 0;
            // Offsets -r, -r/2, 0, r/2, r per axis; with radius 22 these are -22, -11, 0, 11, 22,
            // giving 25 samples.
            for (int sx : new int[] {-radius, -radius / 2, 0, radius / 2, radius})
                for (int sz : new int[] {-radius, -radius / 2, 0, radius / 2, radius}) {
                    Surface column = surface(level, x + sx, z + sz);
                    // Returning here leaves done true, so later step calls return at once.
                    if (!column.error.isEmpty()) { reject(column.error); return; }
                    samples[sample++] = column.y;
                }
            Arrays.sort(samples);
            // Index 12 of the 25 sorted samples is the median, used as the base height y.
            y = samples[12];
            if (y + top >= level.m_151558_() || y <= level.m_141937_()) { reject("build_height"); return; }
            // With y = 100, fill 8 and cut 6, every sample must lie between 92 and 106.
            if (samples[0] < y - fill || samples[24] > y + cut)
                reject("sample_slope:" + samples[0] + ".." + samples[24] + " base=" + y);
        }

        private void reject(String value) { rejection = value; done = true; }

        /**
         * Checks at most budget columns per call and returns true once the survey is finished,
         * whether it passed or was rejected.
         */
        public boolean step(int budget) {
            if (done) return true;
            int side = radius * 2 + 1;
            int used = 0;
            while (used < budget && cursor < side * side) {
                // With radius 22 (side 45), cursor 46 maps to px = x - 21 and pz = z - 21.
                int px = x - radius + cursor % side, pz = z - radius + cursor / side;
                Surface column = surface(level, px, pz);
                if (!column.error.isEmpty()) { reject(column.error); return true; }
                low = Math.min(low, column.y);
                high = Math.max(high, column.y);
                if (column.y < y - fill || column.y > y + cut) {
                    reject("column_slope:" + low + ".." + high + " base=" + y);
                    return true;
                }
                // Scans from one below the lower of base and surface, never below m_141937_, up to
                // y + top; a column with surface 98 and base 100 checks 97 through 120.
                for (int py = Math.max(level.m_141937_(), Math.min(y - 1, column.y - 1));
                     py <= y + top; py++) {
                    BlockPos pos = new BlockPos(px, py, pz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_155947_() || level.m_7702_(pos) != null) { reject("block_entity:" + pos.m_123344_()); return true; }
                    if (!state.m_60819_().m_76178_()) { reject("fluid:" + pos.m_123344_()); return true; }
                    if (!natural(state)) { reject("non_natural:" + ForgeRegistries.BLOCKS.getKey(state.m_60734_())); return true; }
                }
                // The heightmap exceeding y + top + 1 means a block stands above the scanned
                // range; small radii skip this check.
                if (radius > 3 && level.m_6924_(Heightmap.Types.WORLD_SURFACE, px, pz) > y + top + 1) {
                    reject("vegetation_too_tall");
                    return true;
                }
                used++;
                cursor++;
            }
            // A spent budget leaves cursor short of side × side, so this returns false and the
            // caller steps again.
            done = cursor == side * side;
            return done;
        }
    }

    /**
     * Fixed cut 6 and fill 8; 45 × 45 = 2025 columns in batches of 32 takes 64 step calls. Returns
     * Integer.MIN_VALUE on rejection.
     */
    public static int height(ServerLevel level, int x, int z) {
        Survey survey = new Survey(level, x, z, 6, 8);
        while (!survey.done) survey.step(32);
        return survey.rejection.isEmpty() ? survey.y : Integer.MIN_VALUE;
    }

    /**
     * Only the center's x and z are used; its y plays no part.
     */
    public static boolean safe(ServerLevel level, BlockPos center) {
        Survey survey = new Survey(level, center.m_123341_(), center.m_123343_(), 6, 8);
        while (!survey.done) survey.step(32);
        return survey.rejection.isEmpty();
    }

    public static void prepare(ServerLevel level, Map<BlockPos, BlockState> plan, BlockPos center) {
        // Re-scans every column of the surveyed square and throws rather than planning over
        // terrain that has changed.
        for (int x = -22; x <= 22; x++) for (int z = -22; z <= 22; z++) {
            Surface column = surface(level, center.m_123341_() + x, center.m_123343_() + z);
            if (!column.error.isEmpty()) throw new IllegalStateException("Terrain changed before snapshot: " + column.error);
            BlockState foundation = level.m_8055_(new BlockPos(center.m_123341_() + x, column.y - 1, center.m_123343_() + z));
            if (foundation.m_60713_(Blocks.f_49992_)) foundation = Blocks.f_50062_.m_49966_();
            else if (foundation.m_60713_(Blocks.f_49993_)) foundation = Blocks.f_50394_.m_49966_();
            else if (foundation.m_60713_(Blocks.f_49994_) || foundation.m_60713_(Blocks.f_50127_)) foundation = Blocks.f_50493_.m_49966_();
            // Starts one below the surface relative to the center, clamped by BOTTOM and
            // m_141937_; for center y 100 and surface 98 the rows run -3 to 20.
            for (int y = Math.max(Math.max(BOTTOM, level.m_141937_() - center.m_123342_()), column.y - center.m_123342_() - 1);
                 y <= TOP; y++) {
                BlockPos pos = center.m_7918_(x, y, z);
                BlockState before = level.m_8055_(pos);
                if (before.m_155947_() || !before.m_60819_().m_76178_() || !natural(before)) {
                    throw new IllegalStateException("Unsafe terrain changed before snapshot at " + pos);
                }
                // Rows at or above the center get the fixed f_50016_ state; row -1 always gets the
                // foundation, and deeper rows only where the block is air or not ground, so solid
                // ground below stays out of the plan.
                if (y >= 0) plan.put(pos, Blocks.f_50016_.m_49966_());
                else if (y == -1 || before.m_60795_() || !ground(before)) plan.put(pos, foundation);
            }
        }
    }

    /**
     * y is one above the ground block found; error is empty on success and y is 0 otherwise.
     */
    private record Surface(int y, String error) {}

    private static Surface surface(ServerLevel level, int x, int z) {
        int start = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        // Checks at most 96 blocks downward and stops at m_141937_; block entity and fluid checks
        // come before the ground check, so a ground block holding fluid is rejected.
        for (int dy = 0; dy < 96 && start > level.m_141937_(); dy++, start--) {
            BlockPos pos = new BlockPos(x, start - 1, z);
            BlockState state = level.m_8055_(pos);
            if (state.m_155947_() || level.m_7702_(pos) != null) return new Surface(0, "block_entity");
            if (!state.m_60819_().m_76178_()) return new Surface(0, "fluid");
            if (ground(state)) return new Surface(start, "");
            if (!natural(state)) return new Surface(0, "non_natural:" + ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
        }
        // Reached when neither limit finds ground within the scan.
        return new Surface(0, "missing_ground");
    }

    private TerrainSite() {}
}
