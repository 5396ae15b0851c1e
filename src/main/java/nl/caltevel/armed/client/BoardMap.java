/*
 * Client-side terrain thumbnail around the player, with the contract's direction marked on it.
 * capture samples a 64×64 grid every 4 blocks, a 256-block square, and stores one ARGB color per
 * cell. render draws that grid at 3 pixels per cell as a 192-pixel square. capture must run first,
 * otherwise every cell is 0, which has zero alpha.
 */
package nl.caltevel.armed.client;

import com.google.gson.JsonObject;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

final class BoardMap {
    private final int[] colors = new int[64 * 64];
    private int centerX;
    private int centerZ;

    void capture() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        centerX = mc.f_91074_.m_146903_();
        centerZ = mc.f_91074_.m_146907_();
        for (int z = 0; z < 64; z++) {
            for (int x = 0; x < 64; x++) {
                // For example, x = 0 samples centerX − 128 and x = 63 samples centerX + 124.
                int wx = centerX + (x - 32) * 4;
                int wz = centerZ + (z - 32) * 4;
                int color = 0xff161C20;
                // Cells in chunks that are not loaded keep the dark default; loaded cells take the
                // map color of the block just below the surface height.
                if (mc.f_91073_.m_7232_(wx >> 4, wz >> 4)) {
                    int y = mc.f_91073_.m_6924_(
                            Heightmap.Types.WORLD_SURFACE, wx, wz) - 1;
                    BlockPos p = new BlockPos(wx, y, wz);
                    color = 0xff000000
                            | mc.f_91073_.m_8055_(p).m_284242_(mc.f_91073_, p).f_283871_;
                }
                colors[z * 64 + x] = color;
            }
        }
    }

    void render(GuiGraphics g, int x, int y, JsonObject mission) {
        Minecraft mc = Minecraft.m_91087_();
        for (int zz = 0; zz < 64; zz++) {
            for (int xx = 0; xx < 64; xx++) {
                g.m_280509_(x + xx * 3, y + zz * 3,
                        x + xx * 3 + 3, y + zz * 3 + 3, colors[zz * 64 + xx]);
            }
        }
        // A 5-pixel white square marks the middle of the 192-pixel map, where the player stood
        // when capture ran.
        g.m_280509_(x + 94, y + 94, x + 99, y + 99, 0xffffffff);
        g.m_280056_(mc.f_91062_, "N", x + 94, y + 3, 0xffffffff, false);
        g.m_280056_(mc.f_91062_, "LOCAL TERRAIN / 256 BLOCKS", x, y + 198,
                0xffAEB9BF, false);
        // The marker is drawn only when the mission is in the level the client is in and its phase
        // is TRAVEL or ACTIVE.
        if (mission != null && mc.f_91073_ != null
                && mission.get("world").getAsString().equals(
                mc.f_91073_.m_46472_().m_135782_().toString())
                && Set.of("TRAVEL", "ACTIVE").contains(
                mission.get("phase").getAsString())) {
            int dx = mission.get("x").getAsInt() - centerX;
            int dz = mission.get("z").getAsInt() - centerZ;
            // Within 120 blocks the marker moves 0.75 pixels per block, the same scale as the
            // terrain cells. Farther targets are pulled back along their direction so the larger
            // offset is 90 pixels. For example, dx 400 and dz −100 give a factor of 0.3, which
            // places the marker at x + 186, y + 74.
            double factor = Math.min(1, 120.0
                    / Math.max(1, Math.max(Math.abs(dx), Math.abs(dz))));
            int markerX = x + 96 + (int) (dx * factor * .75);
            int markerY = y + 96 + (int) (dz * factor * .75);
            g.m_280509_(markerX - 3, markerY - 3, markerX + 4, markerY + 4, 0xffFFA141);
            g.m_280056_(mc.f_91062_, "ORANGE: CONTRACT DIRECTION",
                    x, y + 211, 0xffFFA141, false);
        }
    }
}
