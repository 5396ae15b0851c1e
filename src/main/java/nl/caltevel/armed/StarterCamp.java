/*
 * Fills a caller's plan map with block states for a 7×7 shelter centred on the camp; it never
 * writes to the level itself. It first requires the nine sample points around the centre to be
 * loaded and the footprint corners to lie inside the world border. It then rejects sites whose
 * surface is too steep or that hold block entities, fluids or non-natural blocks. Later puts
 * override earlier ones, which is how the door and other details replace wall cells.
 */
package nl.caltevel.armed;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;

/** Plans a small shelter around a camp centre on natural terrain. */
final class StarterCamp {
  static boolean loaded(ServerLevel level, BlockPos center) {
    if (level == null) return false;
    // Samples a 3×3 grid at offsets -4, 0 and 4, nine points in all, which reach one block past
    // the 7×7 footprint.
    for (int x = -4; x <= 4; x += 4)
      for (int z = -4; z <= 4; z += 4) if (!level.m_46805_(center.m_7918_(x, 0, z))) return false;
    return true;
  }

  static void populate(ServerLevel level, Map<BlockPos, BlockState> plan, BlockPos center) {
    if (!loaded(level, center)
        || !level.m_6857_().m_61937_(center.m_7918_(-3, 0, -3))
        || !level.m_6857_().m_61937_(center.m_7918_(3, 0, 3)))
      throw new IllegalStateException("Shelter outside loaded world border");
    for (int x = -3; x <= 3; x++)
      for (int z = -3; z <= 3; z++) {
        int surface = TerrainSite.surfaceHeight(level, center.m_123341_() + x, center.m_123343_() + z);
        // A column's surface must lie between 3 below and 2 above the centre height; otherwise the
        // method throws, and the plan may already hold entries from earlier columns.
        if (surface == Integer.MIN_VALUE
            || surface < center.m_123342_() - 3
            || surface > center.m_123342_() + 2)
          throw new IllegalStateException("Shelter slope changed");
        // Filling starts one block below the surface or at -1, whichever is lower; for example a
        // surface 3 below the centre starts at y = -4.
        for (int y = Math.min(-1, surface - center.m_123342_() - 1); y <= 3; y++) {
          var p = center.m_7918_(x, y, z);
          var before = level.m_8055_(p);
          // Every cell that will be replaced, including those later set to air, must hold no block
          // entity, no fluid and a natural block.
          if (level.m_7702_(p) != null || !before.m_60819_().m_76178_() || !TerrainSite.natural(before))
            throw new IllegalStateException("Shelter site contains property");
          boolean wall = Math.abs(x) == 3 || Math.abs(z) == 3;
          var state =
              y < 0
                  ? Blocks.f_50741_.m_49966_()
                  : y == 3
                      ? Blocks.f_50399_.m_49966_()
                      : wall ? Blocks.f_50741_.m_49966_() : Blocks.f_50016_.m_49966_();
          // The four corner columns get their own block from y = 0 to 2, and single openings at y
          // = 1 go into the side walls and the north wall.
          if (y >= 0 && y < 3 && Math.abs(x) == 3 && Math.abs(z) == 3)
            state = Blocks.f_50005_.m_49966_();
          if (y == 1 && ((Math.abs(x) == 3 && Math.abs(z) == 1) || (z == -3 && Math.abs(x) == 1)))
            state = Blocks.f_50207_.m_49966_();
          // Roof edges at x = ±3 turn into stairs facing inward, while the middle strip |x| ≤ 1
          // becomes a top-half slab.
          if (y == 3 && Math.abs(x) == 3)
            state =
                Blocks.f_50269_
                    .m_49966_()
                    .m_61124_(StairBlock.f_56841_, x < 0 ? Direction.EAST : Direction.WEST);
          if (y == 3 && Math.abs(x) <= 1)
            state = Blocks.f_50399_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP);
          plan.put(p, state);
        }
      }
    var d = Blocks.f_50484_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
    // The two door halves replace the south wall cells at y = 0 and 1 because they are put after
    // the loop.
    plan.put(
        center.m_7918_(0, 0, 3),
        d.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
    plan.put(
        center.m_7918_(0, 1, 3),
        d.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
    plan.put(center.m_6630_(2), Blocks.f_50386_.m_49966_());
  }
}
