// Stand-in for The Lost Cities' LostCitiesImp (mcjty.lostcities): in the overworld the chunks named in -Dstandin.lostcities=cx,cz;cx,cz (default 1,0, east of the spawn) are city chunks, each with a one-floor building built as the chunk is generated.
package mcjty.lostcities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import mcjty.lostcities.api.ILostChunkInfo;
import mcjty.lostcities.api.ILostCities;
import mcjty.lostcities.api.ILostCityInformation;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class LostCitiesImp implements ILostCities {
    private final Map<Level, Info> infos = new HashMap<>();

    /** A city chunk's building comes with the chunk, as the real mod generates it. */
    @SubscribeEvent public static void generate(ChunkEvent.Load e) {
        if (e.isNewChunk() && ModList.get().isLoaded("lostcities") && e.getLevel() instanceof Level l && LostCities.lostCitiesImp.getLostInfo(l) instanceof Info i) i.build((LevelChunk) e.getChunk());
    }

    @Override public ILostCityInformation getLostInfo(Level world) {
        return !world.m_46472_().equals(Level.f_46428_) ? null : infos.computeIfAbsent(world, Info::new);
    }

    record Chunk(boolean isCity, String getBuildingType, int getCityLevel, int getNumFloors, int getRuinLevel) implements ILostChunkInfo {}

    static final class Info implements ILostCityInformation {
        private final Set<Long> buildings = new HashSet<>();
        private final int ground;

        Info(Level level) {
            ground = level.m_5736_();
            for (String c : System.getProperty("standin.lostcities", "1,0").split(";")) {
                if (c.isBlank()) continue;
                String[] xz = c.split(",");
                buildings.add(ChunkPos.m_45589_(Integer.parseInt(xz[0].trim()), Integer.parseInt(xz[1].trim())));
            }
        }

        @Override public ILostChunkInfo getChunkInfo(int cx, int cz) {
            return buildings.contains(ChunkPos.m_45589_(cx, cz)) ? new Chunk(true, "standin:hollow", 0, 1, -1) : new Chunk(false, null, 0, 0, -1);
        }

        @Override public int getRealHeight(int level) { return ground + 6 * level; }

        /** In a city chunk: plank floor at ground level, stone brick roof 6 above over x/z 4..11 on corner pillars (open on all sides), two rubble blocks on the south street corners. */
        void build(LevelChunk c) {
            ChunkPos at = c.m_7697_();
            if (!buildings.contains(at.m_45588_())) return;
            int x0 = at.f_45578_ * 16, z0 = at.f_45579_ * 16;
            BlockState wall = Blocks.f_50222_.m_49966_(), floor = Blocks.f_50741_.m_49966_(), air = Blocks.f_50016_.m_49966_();
            for (int x = 4; x <= 11; x++) for (int z = 4; z <= 11; z++) for (int y = ground; y <= ground + 6; y++)
                c.m_6978_(new BlockPos(x0 + x, y, z0 + z), y == ground ? floor : y == ground + 6 || (x == 4 || x == 11) && (z == 4 || z == 11) ? wall : air, false);
            c.m_6978_(new BlockPos(x0, ground + 1, z0 + 15), Blocks.f_50652_.m_49966_(), false);
            c.m_6978_(new BlockPos(x0 + 15, ground + 1, z0 + 15), floor, false);
        }
    }
}
