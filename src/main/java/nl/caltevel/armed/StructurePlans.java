/*
 * Fills a map from positions to block states with one of six fixed compound layouts around a
 * centre position. populate creates a private instance over a fresh insertion-ordered map. build
 * then lays down the floor and clearance, the chosen layout made of helper shapes such as rooms,
 * towers and trucks, and random crate heaps and lamps. Every helper writes through box or state,
 * so a later write to a position replaces an earlier one, and the order of calls decides what
 * survives. The finished map is turned by a seeded number of quarter turns, the street and avenue
 * are cut again in fixed orientation, and fence, bar and wall connections are set last.
 */
package nl.caltevel.armed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;

/**
 * Builds the block layouts of the compound structures, relative to a centre position.
 */
public final class StructurePlans {

    /**
     * Half-width of the square compound: the floor, the clearance and the fence run from -RADIUS
     * to RADIUS, which is 45 blocks along each side.
     */
    static final int RADIUS = 22;
    static final int GUARD = RADIUS + 2;

    /**
     * Keys are already offset by origin; every helper writes here, and a later put for the same
     * position replaces the earlier state.
     */
    private final Map<BlockPos, BlockState> blocks;
    private final BlockPos origin;
    /**
     * Seeded from the variant, so the same id and variant give the same rotation, paint choices
     * and crate positions.
     */
    private final Random random;
    /**
     * Number of quarter turns, 0 to 3, applied to the whole layout near the end of build.
     */
    private final int rotation;

    /**
     * The rotation is the first value drawn from the seeded generator, so every later draw follows
     * it in the same sequence.
     */
    private StructurePlans(Map<BlockPos, BlockState> blocks, BlockPos origin, int seed) {
        this.blocks = blocks;
        this.origin = origin;
        this.random = new Random(seed);
        this.rotation = this.random.nextInt(4);
    }

    /**
     * Fills the inclusive cuboid from (x0,y0,z0) to (x1,y1,z1) relative to origin;
     * box(0,0,0,2,1,0) writes 3×2×1 = 6 positions, and a lower bound above its upper bound writes
     * nothing.
     */
    private void box(final int x0, final int y0, final int z0, final int x1, final int y1, final int z1, final Block block) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    // Lanterns are always placed hanging.
                    this.blocks.put(this.origin.m_7918_(x, y, z),
                            block instanceof LanternBlock ? block.m_49966_().m_61124_(LanternBlock.f_153459_, true) : block.m_49966_());
    }

    /**
     * Places one exact state, for blocks that need a property set, such as the ladders in tower;
     * unlike box it makes no lantern change.
     */
    private void state(final int x, final int y, final int z, final BlockState state) {
        this.blocks.put(this.origin.m_7918_(x, y, z), state);
    }

    // A single column from the floor up to height h.
    private void beam(final int x, final int z, final int h, final Block block) {
        // With h = 10 this fills y 0 through 10, eleven blocks.
        this.box(x, 0, z, x, h, z, block);
    }

    /**
     * Column from y 0 to h, one other block at h+1, and a 3×3 cap centred on the column at h+2;
     * with h = 4 the cap sits at y 6 over x-1..x+1.
     */
    private void lamp(final int x, final int z, final int h) {
        this.beam(x, z, h, Blocks.f_50387_);
        this.box(x, h + 1, z, x, h + 1, z, Blocks.f_50386_);
        this.box(x - 1, h + 2, z - 1, x + 1, h + 2, z + 1, Blocks.f_50405_);
    }

    /**
     * The footprint is three blocks along x by two along z at ground level, with two blocks and
     * then one on the second layer; the scatter in build tests two opposite corners of this
     * footprint.
     */
    private void crates(final int x, final int z) {
        this.box(x, 0, z, x + 2, 0, z + 1, Blocks.f_50045_);
        this.box(x + 1, 1, z, x + 2, 1, z, Blocks.f_50741_);
        this.box(x, 1, z + 1, x, 1, z + 1, Blocks.f_50376_);
    }

    /** Perimeter fence of the given block along the edge of the compound. */
    private void fence(final Block face) {
        // Each side is three high (y 0..2) and runs the full edge, so the corner columns are
        // written by two sides with the same block.
        this.box(-RADIUS, 0, -RADIUS, RADIUS, 2, -RADIUS, face);
        this.box(-RADIUS, 0, RADIUS, RADIUS, 2, RADIUS, face);
        this.box(-RADIUS, 0, -RADIUS, -RADIUS, 2, RADIUS, face);
        this.box(RADIUS, 0, -RADIUS, RADIUS, 2, RADIUS, face);
        // Gates in the north, west and east sides.
        this.box(-3, 0, -RADIUS, 3, 3, -RADIUS, Blocks.f_50016_);
        // The west and east gaps are five wide (z -2..2) and three high; the north gap just cut is
        // seven wide and reaches y 3, one above the fence top. The south side keeps no gap.
        this.box(-RADIUS, 0, -2, -RADIUS, 2, 2, Blocks.f_50016_);
        this.box(RADIUS, 0, -2, RADIUS, 2, 2, Blocks.f_50016_);
    }

    // ------------------------------------------------------------------ structures

    /** A room: floor, four walls, a door in the north and south walls, a flat roof with a trim. */
    private void room(final int x0, final int z0, final int x1, final int z1, final Block wall, final int h) {
        // The floor at y -1 replaces the compound floor laid in build; walls and interior run y
        // 0..h and the roof sits at h+1, so h = 4 leaves five blocks of headroom.
        this.box(x0, -1, z0, x1, -1, z1, Blocks.f_50470_);
        this.box(x0, 0, z0, x1, h, z0, wall);
        this.box(x0, 0, z1, x1, h, z1, wall);
        this.box(x0, 0, z0, x0, h, z1, wall);
        this.box(x1, 0, z0, x1, h, z1, wall);
        this.box(x0, h + 1, z0, x1, h + 1, z1, Blocks.f_50470_);
        // Hollow out the interior and cut the doorways.
        this.box(x0 + 1, 0, z0 + 1, x1 - 1, h, z1 - 1, Blocks.f_50016_);
        // Doorways are two wide at x0+2 and x0+3 and three high, one in each z wall.
        this.box(x0 + 2, 0, z0, x0 + 3, 2, z0, Blocks.f_50016_);
        this.box(x0 + 2, 0, z1, x0 + 3, 2, z1, Blocks.f_50016_);
        // Strips along the north and south walls, two blocks up.
        for (int x = x0 + 1; x < x1; x += 3) {
            // Two-wide strips start every third block from x0+1, and Math.min stops a strip at
            // x1-1 so it never covers the east wall; for x0 = -20, x1 = -12 they start at -19, -16
            // and -13, the last clipped to one block.
            this.box(x, 2, z0, Math.min(x + 1, x1 - 1), 3, z0, Blocks.f_50207_);
            this.box(x, 2, z1, Math.min(x + 1, x1 - 1), 3, z1, Blocks.f_50207_);
        }
        // Cut again because the first strip covers x0+2 at y 2, the top cell of each doorway;
        // without these two lines that column of the door would be only two high.
        this.box(x0 + 2, 0, z0, x0 + 3, 2, z0, Blocks.f_50016_);
        this.box(x0 + 2, 0, z1, x0 + 3, 2, z1, Blocks.f_50016_);
        // Two fixtures under the roof in opposite corners.
        this.box(x0 + 1, h, z0 + 1, x0 + 1, h, z0 + 1, Blocks.f_50386_);
        this.box(x1 - 1, h, z1 - 1, x1 - 1, h, z1 - 1, Blocks.f_50386_);
        // Trim at h+2: on the z0 edge only every fourth block from x0, on the z1 edge a full row.
        for (int x = x0; x <= x1; x += 4) this.box(x, h + 2, z0, x, h + 2, z0, Blocks.f_50609_);
        this.box(x0, h + 2, z1, x1, h + 2, z1, Blocks.f_50609_);
    }

    /** A 5x5 watchtower on four corner posts, with a platform, railing, roof, light and ladder. */
    private void tower(final int x, final int z, final boolean timber) {
        // timber picks the post block here and, below, the platform and roof blocks.
        final Block foot = timber ? Blocks.f_50009_ : Blocks.f_50387_;
        for (final int dx : new int[]{0, 4})
            for (final int dz : new int[]{0, 4}) this.beam(x + dx, z + dz, 10, foot);
        // Written after the posts, so it replaces their cells at y 7; the railing at y 8 does the
        // same to the posts at that height.
        this.box(x, 7, z, x + 4, 7, z + 4, timber ? Blocks.f_50741_ : Blocks.f_50222_);
        this.box(x, 8, z, x + 4, 8, z, Blocks.f_50609_);
        this.box(x, 8, z + 4, x + 4, 8, z + 4, Blocks.f_50609_);
        this.box(x, 8, z, x, 8, z + 4, Blocks.f_50609_);
        this.box(x + 4, 8, z, x + 4, 8, z + 4, Blocks.f_50609_);
        this.box(x - 1, 11, z - 1, x + 5, 11, z + 5, timber ? Blocks.f_50403_ : Blocks.f_50405_);
        // Sits at the platform centre at y 10, one below the roof at y 11, which overhangs from
        // x-1 to x+5.
        this.box(x + 2, 10, z + 2, x + 2, 10, z + 2, Blocks.f_50681_);
        // Ladder against a post, from the ground up to the platform.
        this.box(x + 1, 0, z, x + 1, 7, z, foot);
        // These states replace the platform cell at (x+1, 7, z+1), leaving an opening at the top,
        // and stand beside the column at z placed just before.
        for (int y = 0; y < 8; y++) {
            this.state(x + 1, y, z + 1, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        }
    }

    /**
     * A truck in the given paint, facing north. A damaged truck gets a hole in the cab
     * and debris in front of it.
     */
    private void truck(final int x, final int z, final Block paint, final boolean damaged) {
        // The body is four wide (x..x+3) and eight long (z..z+7); the cab takes z..z+2 and the bed
        // z+3..z+7, hollowed below between its side walls.
        this.box(x, 1, z, x + 3, 2, z + 7, paint);
        this.box(x, 2, z, x + 3, 3, z + 2, paint);
        this.box(x + 1, 3, z, x + 2, 3, z, Blocks.f_50207_);
        this.box(x, 4, z, x + 3, 4, z + 2, Blocks.f_50405_);
        this.box(x, 2, z + 3, x + 3, 4, z + 7, paint);
        this.box(x + 1, 2, z + 3, x + 2, 3, z + 7, Blocks.f_50016_);
        // Parts at z-1 lie ahead of the cab; the wheels are two-high columns outside the body at
        // x-1 and x+4, at z+1 and z+6.
        this.box(x, 1, z - 1, x + 3, 1, z - 1, Blocks.f_50734_);
        this.box(x, 2, z - 1, x, 2, z - 1, Blocks.f_220859_);
        this.box(x + 3, 2, z - 1, x + 3, 2, z - 1, Blocks.f_220859_);
        for (final int a : new int[]{x - 1, x + 4})
            for (final int b : new int[]{z + 1, z + 6}) this.box(a, 0, b, a, 1, b, Blocks.f_50505_);
        // Damage is drawn after the body, so the cleared cells cut into the cab and the debris
        // lands on the ground at z-2 and z-1.
        if (damaged) {
            this.box(x + 2, 3, z + 1, x + 3, 4, z + 2, Blocks.f_50016_);
            this.box(x + 3, 0, z - 2, x + 4, 0, z - 1, Blocks.f_50497_);
        }
    }

    /**
     * Shell is 6 wide, 5 high and 10 long from (x, z).
     */
    private void container(final int x, final int z, final Block color) {
        this.box(x, 0, z, x + 5, 4, z + 9, color);
        // Hollow interior, open at the back, with a door at the front.
        this.box(x + 1, 0, z + 1, x + 4, 3, z + 9, Blocks.f_50016_);
        // The interior clearing reaches z+9, the last row, which is what opens the back; the door
        // is two wide and three high in the front row at z.
        this.box(x + 1, 0, z, x + 2, 2, z, Blocks.f_50016_);
        // Ribs every third block along both long sides.
        for (int dz = 0; dz <= 9; dz += 3) {
            this.box(x, 0, z + dz, x, 4, z + dz, Blocks.f_50075_);
            this.box(x + 5, 0, z + dz, x + 5, 4, z + dz, Blocks.f_50075_);
        }
        // The heap covers x+1..x+3 and z+6..z+7, wholly inside the hollow, which spans x+1..x+4
        // and z+1..z+9.
        this.crates(x + 1, z + 6);
    }

    /** A lower and an upper bunk held up by two posts. */
    private void bunks(final int x, final int z) {
        this.box(x, 0, z, x + 2, 0, z + 1, Blocks.f_50107_);
        this.box(x, 2, z, x + 2, 2, z + 1, Blocks.f_50101_);
        // Posts are written after both bunk layers, so they replace the corner cells of the z row
        // at y 0 and y 2.
        for (final int dx : new int[]{0, 2}) this.beam(x + dx, z, 2, Blocks.f_50183_);
    }

    /** A lab bench with equipment on it and a second counter behind it. */
    private void lab(final int x, final int z) {
        // Bench row six long at y 0, with two stacked items at every other block (dx 0, 2, 4).
        this.box(x, 0, z, x + 5, 0, z, Blocks.f_50472_);
        for (final int dx : new int[]{0, 2, 4}) {
            this.box(x + dx, 1, z, x + dx, 1, z, Blocks.f_50256_);
            this.box(x + dx, 2, z, x + dx, 2, z, Blocks.f_50213_);
        }
        // Second counter three rows behind, five long, with three items on top from x+1 to x+3.
        this.box(x, 0, z + 3, x + 4, 0, z + 3, Blocks.f_50075_);
        this.box(x + 1, 1, z + 3, x + 3, 1, z + 3, Blocks.f_50209_);
    }

    /**
     * Base row four long at y 0, a two-high panel above it, and posts at x-1 and x+4 framing both
     * ends.
     */
    private void terminal(final int x, final int z) {
        this.box(x, 0, z, x + 3, 0, z, Blocks.f_50734_);
        this.box(x, 1, z, x + 3, 2, z, Blocks.f_50499_);
        this.box(x - 1, 0, z, x - 1, 2, z, Blocks.f_50075_);
        this.box(x + 4, 0, z, x + 4, 2, z, Blocks.f_50075_);
    }

    /** An open-sided canopy on four corner posts, with a light underneath. */
    private void canopy(final int x0, final int z0, final int x1, final int z1, final Block colour) {
        // Posts run y 0 to 5; their top cells at y 5 are then replaced by the cover layer.
        for (final int x : new int[]{x0, x1})
            for (final int z : new int[]{z0, z1}) this.beam(x, z, 5, Blocks.f_50483_);
        this.box(x0, 5, z0, x1, 5, z1, colour);
        // Raised layer inset two along x and one along z; canopy(-10,-10,10,2,...) gets it over x
        // -8..8, z -9..1, with the light at (-8, 4, -9).
        this.box(x0 + 2, 6, z0 + 1, x1 - 2, 6, z1 - 1, colour);
        this.box(x0 + 2, 4, z0 + 1, x0 + 2, 4, z0 + 1, Blocks.f_50681_);
    }

    // ------------------------------------------------------------------ compounds

    public static void populate(final Map<BlockPos, BlockState> blocks, final BlockPos origin, final String structureId, final int variant) {
        // Built into a fresh map so build can clear and refill its own map during rotation without
        // touching the caller's entries; variant becomes the random seed.
        final Map<BlockPos, BlockState> space = new LinkedHashMap<>();
        new StructurePlans(space, origin, variant).build(structureId);
        // Copied only after build returns, so an unknown id throws before the caller's map
        // changes; positions already in the caller's map are replaced, others kept.
        blocks.putAll(space);
    }

    /**
     * The shared base goes first and the chosen layout overwrites it. Random crates land only
     * where both tested cells pass m_60795_, and the street cuts after rotation override
     * everything except the props and connections set after them.
     */
    private void build(final String id) {
        // Floor, then clear the space above it.
        this.box(-RADIUS, -1, -RADIUS, RADIUS, -1, RADIUS, Blocks.f_50546_);
        // Clearance up to y 18 gives every y 0 lookup inside the square a non-null value, which
        // the crate scatter relies on.
        this.box(-RADIUS, 0, -RADIUS, RADIUS, 18, RADIUS, Blocks.f_50016_);

        // Each case uses fixed relative coordinates; an id not listed reaches default and throws.
        switch (id) {
            case "roadblock" -> {
                this.fence(Blocks.f_50483_);
                // Corner towers at x and z of -20 and 16; a tower's roof spans its corner -1 to
                // +5, so the far towers reach 21, inside the fence at 22.
                for (final int x : new int[]{-RADIUS + 2, RADIUS - 6}) {
                    for (final int z : new int[]{-RADIUS + 2, RADIUS - 6}) this.tower(x, z, true);
                }
                this.canopy(-10, -10, 10, 2, Blocks.f_50301_);
                this.room(-RADIUS + 2, -10, -12, 3, Blocks.f_50741_, 4);
                this.room(12, -10, RADIUS - 2, 3, Blocks.f_50745_, 4);
                this.bunks(-19, -5);
                this.bunks(14, -5);
                this.room(-15, 11, -5, RADIUS - 2, Blocks.f_50741_, 4);
                this.crates(-13, 17);
                this.room(5, 11, 15, RADIUS - 2, Blocks.f_50741_, 4);
                this.crates(9, 17);
                this.truck(-9, -20, Blocks.f_50502_, false);
                this.canopy(5, -19, 12, -12, Blocks.f_50288_);
                this.box(-8, 0, -5, -5, 0, -4, Blocks.f_50335_);
                this.box(5, 0, -5, 8, 0, -4, Blocks.f_50079_);
            }
            case "shipment" -> {
                // Paved strip 15 wide over the full z extent, replacing the floor at y -1.
                this.box(-7, -1, -RADIUS, 7, -1, RADIUS, Blocks.f_50497_);
                // Marks three long every five blocks from z -20; the last starts at 20 and ends at
                // the edge, 22.
                for (int z = -RADIUS + 2; z <= RADIUS - 2; z += 5) this.box(0, -1, z, 0, -1, z + 2, Blocks.f_50494_);
                for (final int z : new int[]{-17, -3, 12}) {
                    // Each left truck takes a random paint, so this case draws three extra values
                    // and shifts every crate position drawn later.
                    this.truck(-7, z, this.random.nextBoolean() ? Blocks.f_50503_ : Blocks.f_50542_, true);
                    this.truck(3, z, Blocks.f_50288_, true);
                }
                this.container(-20, -18, Blocks.f_50301_);
                this.container(14, -17, Blocks.f_50298_);
                this.container(-20, 2, Blocks.f_50300_);
                this.container(14, 3, Blocks.f_50288_);
                // Two pillars, two wide, run from the north edge to z -13 and are joined by a roof
                // at y 7..8 spanning x -9 to 9.
                this.box(-9, 0, -RADIUS, -8, 6, -13, Blocks.f_50222_);
                this.box(8, 0, -RADIUS, 9, 6, -13, Blocks.f_50222_);
                this.box(-9, 7, -RADIUS, 9, 8, -13, Blocks.f_50224_);
                this.box(-6, 6, -RADIUS + 2, -6, 6, -RADIUS + 2, Blocks.f_50386_);
                this.box(6, 6, -RADIUS + 2, 6, 6, -RADIUS + 2, Blocks.f_50386_);
                // Towers only at the two +z corners.
                this.tower(-RADIUS + 2, RADIUS - 6, false);
                this.tower(RADIUS - 6, RADIUS - 6, false);
                // Barriers at z -11, -6, -1, 4, 9 and 14, each three long and two high, on both
                // sides just outside the paved strip.
                for (int z = -11; z < 15; z += 5) {
                    this.box(-10, 0, z, -9, 1, z + 2, Blocks.f_50470_);
                    this.box(9, 0, z, 10, 1, z + 2, Blocks.f_50470_);
                }
            }
            case "drug_lab" -> {
                this.fence(Blocks.f_50183_);
                this.tower(-RADIUS + 2, -RADIUS + 2, true);
                this.tower(RADIUS - 6, RADIUS - 6, true);
                this.room(-RADIUS + 2, -11, -6, 3, Blocks.f_50287_, 5);
                this.lab(-18, -8);
                this.lab(-12, -2);
                this.room(6, -18, RADIUS - 2, -5, Blocks.f_50741_, 5);
                this.bunks(8, -13);
                this.bunks(15, -10);
                this.room(7, 10, RADIUS - 2, RADIUS - 2, Blocks.f_50288_, 4);
                this.crates(9, 16);
                this.crates(15, 14);
                this.room(-RADIUS + 2, 10, -6, RADIUS - 2, Blocks.f_50075_, 4);
                // Fill inside the south-west room.
                this.box(-19, 2, 11, -7, 4, 19, Blocks.f_50058_);
                // The fill covers the room's inner cells (x -19..-7, z 11..19) in bands y 0..1 and
                // y 2..4, then an inset layer at y 2 replaces part of the upper band; the passage
                // after it cuts through both z walls.
                this.box(-19, 0, 11, -7, 1, 19, Blocks.f_152544_);
                this.box(-18, 2, 12, -8, 2, 18, Blocks.f_50503_);
                // Passage straight through that room.
                this.box(-14, 0, 10, -12, 3, RADIUS - 2, Blocks.f_50016_);
                // Two pillars near the north gate.
                for (final int x : new int[]{-4, 3}) {
                    // Pillars two by two and nine high (y 0..8), capped at y 9, either side of the
                    // north gate gap at x -3..3.
                    this.box(x, 0, -19, x + 1, 8, -18, Blocks.f_50498_);
                    this.box(x, 9, -19, x + 1, 9, -18, Blocks.f_50183_);
                }
                this.canopy(6, -2, RADIUS - 4, 4, Blocks.f_50298_);
                this.truck(-18, -21, Blocks.f_50503_, false);
            }
            case "checkpoint" -> {
                this.fence(Blocks.f_50222_);
                for (final int x : new int[]{-RADIUS + 2, RADIUS - 6}) {
                    for (final int z : new int[]{-RADIUS + 2, RADIUS - 6}) this.tower(x, z, false);
                }
                // Paved lane through the middle.
                this.box(-3, -1, -RADIUS, 3, -1, RADIUS, Blocks.f_50497_);
                this.room(-RADIUS + 2, -11, -7, 3, Blocks.f_50300_, 5);
                this.bunks(-18, -6);
                this.bunks(-12, -3);
                this.room(7, -11, RADIUS - 2, 3, Blocks.f_50497_, 5);
                this.terminal(10, -8);
                this.crates(15, -1);
                this.room(-15, 11, -5, RADIUS - 2, Blocks.f_50222_, 5);
                this.room(5, 11, 15, RADIUS - 2, Blocks.f_50387_, 5);
                this.crates(-13, 16);
                this.bunks(7, 16);
                this.truck(7, -21, Blocks.f_50503_, false);
                // Gate arch over the lane.
                this.box(-5, 5, -RADIUS + 2, 5, 6, -RADIUS + 4, Blocks.f_50222_);
                // The legs overwrite the ends of the beam at y 5, leaving an opening from x -3 to
                // 3 and y 0 to 4 over the lane.
                this.box(-5, 0, -RADIUS + 2, -4, 5, -RADIUS + 4, Blocks.f_50222_);
                this.box(4, 0, -RADIUS + 2, 5, 5, -RADIUS + 4, Blocks.f_50222_);
                // Low barriers on either side of the lane.
                for (final int x : new int[]{-5, 3}) this.box(x, 0, -14, x + 2, 0, -14, Blocks.f_50494_);
            }
            case "extraction" -> {
                this.fence(Blocks.f_50483_);
                this.tower(-RADIUS + 2, -RADIUS + 2, true);
                this.tower(RADIUS - 6, RADIUS - 6, true);
                this.container(-20, -12, Blocks.f_50298_);
                this.container(15, -14, Blocks.f_50288_);
                this.room(-17, 11, -5, RADIUS - 2, Blocks.f_50741_, 5);
                this.room(7, 11, RADIUS - 2, RADIUS - 2, Blocks.f_50741_, 5);
                this.bunks(9, 16);
                this.crates(-14, 16);
                this.canopy(-13, -RADIUS + 2, -5, -14, Blocks.f_50291_);
                this.canopy(5, -RADIUS + 2, 12, -14, Blocks.f_50301_);
                this.canopy(-16, 0, -6, 4, Blocks.f_50288_);
                this.crates(-13, 2);
                // Room with a doorway cut into its west wall.
                this.room(3, -4, 11, 3, Blocks.f_50183_, 4);
                // Cuts a three-wide, three-high opening in the room's west wall at x 3, z -1..1; a
                // row at y 0 along z 2 follows inside.
                this.box(3, 0, -1, 3, 2, 1, Blocks.f_50016_);
                this.box(4, 0, 2, 7, 0, 2, Blocks.f_50041_);
                this.truck(-10, -12, Blocks.f_50542_, false);
            }
            case "blacksite" -> {
                this.fence(Blocks.f_152555_);
                this.tower(-RADIUS + 2, -RADIUS + 2, false);
                this.tower(RADIUS - 6, RADIUS - 6, false);
                this.room(-RADIUS + 2, -11, -6, 3, Blocks.f_50498_, 6);
                this.lab(-18, -8);
                this.lab(-12, -3);
                this.room(6, -12, RADIUS - 2, 3, Blocks.f_50542_, 6);
                this.terminal(9, -9);
                this.terminal(9, -2);
                this.room(-18, 11, -5, RADIUS - 2, Blocks.f_50333_, 5);
                this.terminal(-16, 17);
                this.room(6, 11, RADIUS - 4, RADIUS - 2, Blocks.f_50497_, 4);
                this.crates(10, 17);
                // Roof of the east wing with an H marking on it.
                this.box(7, 7, -11, RADIUS - 3, 7, 2, Blocks.f_50497_);
                // The east room has h 6, so its roof is at y 7; the box just above replaced its
                // inner part, and these bars at x 10 and 16 with a crossbar at z -5 draw the H in
                // that same layer.
                this.box(10, 7, -8, 10, 7, -2, Blocks.f_50542_);
                this.box(RADIUS - 6, 7, -8, RADIUS - 6, 7, -2, Blocks.f_50542_);
                this.box(10, 7, -5, RADIUS - 6, 7, -5, Blocks.f_50542_);
                // Mast with a curved dish on top.
                this.beam(-12, -5, 12, Blocks.f_50075_);
                // Rows rise with distance from the mast: y = 13 + |d|/2 with integer division
                // gives 13 for d 0 and ±1, 14 for ±2 and ±3, and 15 for ±4; each row spans z -7 to
                // -3.
                for (int d = -4; d <= 4; d++) {
                    this.box(-12 + d, 13 + Math.abs(d) / 2, -7, -12 + d, 13 + Math.abs(d) / 2, -3, Blocks.f_50333_);
                }
                this.box(-12, 14, -5, -12, 17, -5, Blocks.f_50183_);
                // Gate arch at the north entrance.
                this.box(-3, 6, -RADIUS + 2, 3, 7, -RADIUS + 4, Blocks.f_50497_);
                // Legs reach y 6 under the beam at y 6..7, leaving an opening from x -3 to 3 and y
                // 0 to 5.
                this.box(-5, 0, -RADIUS + 2, -4, 6, -RADIUS + 4, Blocks.f_50497_);
                this.box(4, 0, -RADIUS + 2, 5, 6, -RADIUS + 4, Blocks.f_50497_);
            }
            // The private map is left partly filled, but populate never copies it.
            default -> throw new IllegalArgumentException("No structure for " + id);
        }

        // Scatter crates on open ground, away from the street and the east-west avenue.
        for (int n = 0; n < 14; n++) {
            // nextInt(35) - 17 gives -17..17, so the far footprint corner at +2 x and +1 z reaches
            // at most 19, inside the cleared square.
            final int x = this.random.nextInt(35) - 17;
            final int z = this.random.nextInt(35) - 17;
            final BlockPos ground = this.origin.m_7918_(x, 0, z);
            // Skips the band |x| ≤ 4 and, since |z-7| > 3 means z < 4 or z > 10, the band z 4..10;
            // both opposite footprint corners must pass m_60795_. Failed draws place nothing, so
            // at most 14 heaps appear.
            if (Math.abs(x) > 4 && Math.abs(z - 7) > 3
                    && this.blocks.get(ground).m_60795_() && this.blocks.get(ground.m_7918_(2, 0, 1)).m_60795_()) {
                this.crates(x, z);
            }
        }
        // Four lamp posts along the street.
        for (final int x : new int[]{-4, 4}) for (final int z : new int[]{-12, 12}) this.lamp(x, z, 4);

        // Turn the whole layout a random number of quarter turns about the centre.
        final Rotation turn = Rotation.values()[this.rotation];
        // A separate map, so turned keys cannot collide with unturned ones still being read.
        final Map<BlockPos, BlockState> spun = new LinkedHashMap<>();
        for (final Map.Entry<BlockPos, BlockState> entry : this.blocks.entrySet()) {
            // Relative coordinates; y is kept because the turn is about the vertical line through
            // origin.
            final BlockPos local = entry.getKey().m_121996_(this.origin);
            int x = local.m_123341_();
            int z = local.m_123343_();
            // Each step maps (x, z) to (-z, x): (3, 5) becomes (-5, 3) after one step and (-3, -5)
            // after two. The square -RADIUS..RADIUS maps onto itself, so nothing leaves the
            // footprint.
            for (int step = 0; step < this.rotation; step++) {
                final int next = -z;
                z = x;
                x = next;
            }
            // The state is turned by the Rotation at the same index as the step count, keeping
            // facing properties in step with the moved positions.
            spun.put(this.origin.m_7918_(x, local.m_123342_(), z), entry.getValue().m_60717_(turn));
        }
        // Empties the private map from populate and refills it with the turned layout.
        this.blocks.clear();
        this.blocks.putAll(spun);

        // Cleared after the rotation, so the street and avenue always run the same way.
        for (int x = -2; x <= 2; x++) for (int z = -RADIUS; z <= RADIUS; z++) for (int y = 0; y <= 3; y++) {
            // The street covers x -2..2 along the whole z extent at y 0..3, so it also opens the
            // fence at z ±22; the avenue below stops at x ±21 and leaves the fence at x ±22.
            this.blocks.put(this.origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
        }
        // East-west avenue.
        for (int x = -RADIUS + 1; x <= RADIUS - 1; x++) for (int z = 6; z <= 8; z++)
            for (int y = 0; y <= 3; y++) this.blocks.put(this.origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
        // Applied in final coordinates whatever the rotation; with rotation 0 the cleared band x
        // 0..6, z -1..1 passes through the opening cut in that case's west room wall at x 3.
        if (id.equals("extraction")) {
            for (int x = 0; x <= 6; x++) for (int z = -1; z <= 1; z++)
                for (int y = 0; y <= 2; y++) this.blocks.put(this.origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
        }
        // Widen the avenue northward around x = -5, 0 and 5.
        for (final int x : new int[]{-5, 0, 5})
            for (int dx = -1; dx <= 1; dx++)
                for (int z = 4; z <= 8; z++) for (int y = 0; y <= 2; y++)
                    this.blocks.put(this.origin.m_7918_(x + dx, y, z), Blocks.f_50016_.m_49966_());
        // Fixed props beside the avenue.
        this.blocks.put(this.origin.m_7918_(0, 0, 5), Blocks.f_50618_.m_49966_());
        // The props come after every clearing pass, so none is erased; the prop at (0, 0, 5) lies
        // inside the x -1..1, z 4..8 widening just cut.
        this.blocks.put(this.origin.m_7918_(-5, 0, 7), Blocks.f_50261_.m_49966_());
        this.blocks.put(this.origin.m_7918_(5, 0, 7), Blocks.f_50261_.m_49966_());

        // Runs last so connections see the final neighbours; run earlier, a fence cut by the
        // street would keep a side joined to a removed block.
        this.connectShapes();
    }

    /**
     * Sets the side connections of fences, bars and walls: a side joins when the
     * neighbour in the plan is the same block or has a sturdy face.
     */
    private void connectShapes() {
        // Face order must match both property lists index by index.
        final Direction[] faces = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        // Index i of this list and of the wall list is set from the neighbour at faces[i].
        final List<BooleanProperty> bar = List.of(BlockStateProperties.f_61368_, BlockStateProperties.f_61369_,
                BlockStateProperties.f_61370_, BlockStateProperties.f_61371_);
        final List<EnumProperty<WallSide>> wall = List.of(BlockStateProperties.f_61379_, BlockStateProperties.f_61378_,
                BlockStateProperties.f_61380_, BlockStateProperties.f_61381_);
        // Values are replaced with setValue, which does not change the map's structure, so
        // updating while iterating is allowed.
        for (final var entry : this.blocks.entrySet()) {
            final BlockState state = entry.getValue();
            if (!(state.m_60734_() instanceof FenceBlock)
                    && !(state.m_60734_() instanceof IronBarsBlock)
                    && !(state.m_60734_() instanceof WallBlock)) continue;
            BlockState connected = state;
            for (int i = 0; i < 4; i++) {
                // A position missing from the plan counts as the default state of Blocks.f_50016_.
                final BlockState neighbour = this.blocks.getOrDefault(entry.getKey().m_121945_(faces[i]), Blocks.f_50016_.m_49966_());
                // Joins to any neighbour of the identical block, or to one whose m_60815_ is true;
                // a neighbour of a different block type joins only through the second test.
                final boolean join = neighbour.m_60734_() == state.m_60734_() || neighbour.m_60815_();
                // m_61138_ guards each set, so a state is changed only for the properties it
                // carries.
                if (connected.m_61138_(bar.get(i))) connected = connected.m_61124_(bar.get(i), join);
                // Wall sides are set only to LOW or NONE.
                if (connected.m_61138_(wall.get(i)))
                    connected = connected.m_61124_(wall.get(i), join ? WallSide.LOW : WallSide.NONE);
            }
            entry.setValue(connected);
        }
    }
}
