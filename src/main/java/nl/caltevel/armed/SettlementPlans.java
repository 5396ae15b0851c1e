/*
 * Builds a map from positions to block states that lays out a settlement relative to an origin,
 * with materials picked per faction and extra parts added as the level rises. populate chooses a
 * Style, then writes the road, houses, central shelter and level-gated features, calling house and
 * tower for repeated shapes. Every write replaces any earlier state at the same position, so call
 * order decides which block wins where parts overlap.
 */
package nl.caltevel.armed;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

final class SettlementPlans {
    /**
     * Five material slots that let one layout be reskinned per faction.
     */
    private record Style(Block wall, Block trim, Block roof, Block cloth, Block glass) {}

    /**
     * Any unlisted faction string falls to the default style; a null string makes the switch throw
     * NullPointerException.
     */
    private static Style style(String f) {
        return switch (f) {
            case "military" -> new Style(Blocks.f_50222_, Blocks.f_50387_, Blocks.f_50194_, Blocks.f_50300_, Blocks.f_50213_);
            case "elite_military" -> new Style(Blocks.f_50470_, Blocks.f_152555_, Blocks.f_152560_, Blocks.f_50287_, Blocks.f_50208_);
            case "organized_crime" -> new Style(Blocks.f_50745_, Blocks.f_152589_, Blocks.f_50373_, Blocks.f_50294_, Blocks.f_50207_);
            case "cartel" -> new Style(Blocks.f_220844_, Blocks.f_50007_, Blocks.f_50271_, Blocks.f_50291_, Blocks.f_50204_);
            case "bandits" -> new Style(Blocks.f_50741_, Blocks.f_50652_, Blocks.f_50269_, Blocks.f_50301_, Blocks.f_50207_);
            default -> new Style(Blocks.f_50741_, Blocks.f_50010_, Blocks.f_50086_, Blocks.f_50288_, Blocks.f_50148_);
        };
    }

    /** Fills the map with the settlement layout for the given level and faction, relative to the origin. */
    static void populate(Map<BlockPos, BlockState> b, BlockPos o, int level, String faction) {
        Style st = style(faction);
        // Main road.
        for (int x = -3; x <= 3; x++) for (int z = -8; z <= 8; z++) put(b, o, x, -1, z, Math.abs(x) == 3 ? Blocks.f_49994_ : Blocks.f_50546_);
        // The x test passes only for |x| == 4, so each of the two rows gets just two blocks, at x
        // -4 and x 4.
        for (int z : new int[]{-6, 9}) for (int x = -9; x <= 10; x++) if (Math.abs(x) > 3 && Math.abs(x) < 5) put(b, o, x, -1, z, Blocks.f_49994_);
        // Houses always exist.
        house(b, o, -10, -8, st, level, false);
        house(b, o, 5, -8, st, level, true);
        // Central covered structure with posts and a cloth-edged roof.
        put(b, o, 0, 0, 3, Blocks.f_50074_);
        for (int x : new int[]{-2, 2}) { put(b, o, x, 0, 1, Blocks.f_50404_); put(b, o, x, 0, 4, Blocks.f_50404_); }
        put(b, o, 0, 0, 1, Blocks.f_50148_);
        for (int x : new int[]{-3, 3}) for (int z : new int[]{-1, 4}) for (int y = 0; y < 3; y++) put(b, o, x, y, z, Blocks.f_50479_);
        // This roof layer at y 3 sits on the corner posts: its border cells take the faction cloth
        // and its inner cells take a fixed block.
        for (int x = -3; x <= 3; x++) for (int z = -1; z <= 4; z++) put(b, o, x, 3, z, z == -1 || z == 4 || Math.abs(x) == 3 ? st.cloth : Blocks.f_50399_);
        for (int z = 0; z < 3; z++) put(b, o, 12, 0, z, Blocks.f_50652_);
        for (int y = 0; y < 3; y++) put(b, o, -5, y, 8, Blocks.f_50132_);
        // A level-2 settlement passes both this test and the next one, so it gets both groups of
        // features.
        if (level <= 2) {
            for (int y = 0; y < 4; y++) put(b, o, -12, y, 8, Blocks.f_49999_);
            for (int x = -14; x <= -10; x++) for (int z = 6; z <= 10; z++) put(b, o, x, 4, z, Blocks.f_50050_);
        }
        if (level >= 2) {
            house(b, o, -10, 7, st, level, true);
            // Market square: paved floor with a block on every other column.
            for (int x = 6; x <= 11; x++) for (int z = 7; z <= 13; z++) {
                put(b, o, x, -1, z, Blocks.f_50335_);
                // Over x 6..11, only x 6, 8 and 10 pass the even test.
                if (x % 2 == 0) put(b, o, x, 0, z, Blocks.f_152543_);
            }
            // These corner posts are written after the market blocks, so they replace any market
            // block at the same spot.
            for (int x : new int[]{6, 11}) for (int z : new int[]{7, 13}) for (int y = 0; y < 3; y++) put(b, o, x, y, z, Blocks.f_50479_);
            // Perimeter fence with gaps for the entrances.
            for (int z = -16; z <= 16; z++) for (int x : new int[]{-17, 17}) if (Math.abs(z) > 1) put(b, o, x, 0, z, Blocks.f_50274_);
            for (int x = -16; x <= 16; x++) if (Math.abs(x) > 2) { put(b, o, x,0,-17,Blocks.f_50274_); put(b, o, x,0,17,Blocks.f_50274_); }
        }
        if (level >= 3) {
            // Outer wall, corner towers and another house.
            for (int x=-17; x<=17; x++) if (Math.abs(x)>2) for (int z : new int[]{-17,17}) {
                put(b,o,x,0,z,Blocks.f_50222_); put(b,o,x,1,z,Blocks.f_50222_); if ((x & 1)==0) put(b,o,x,2,z,Blocks.f_50609_);
            }
            // Each tower is 3 by 3, so the ones at 13 reach 15 and the ones at -16 reach -14.
            for (int x:new int[]{-16,13}) for (int z:new int[]{-16,13}) tower(b,o,x,z,st);
            // This house covers x 5..10 and z 7..12 over the market square, and its blocks replace
            // the market's where they overlap.
            house(b,o,5,7,st,level,false);
        }
    }

    private static void house(Map<BlockPos, BlockState> b, BlockPos o, int x, int z, Style st, int level, boolean workshop) {
        for (int dx=0; dx<6; dx++) for (int dz=0; dz<6; dz++) {
            // Floor.
            put(b, o, x+dx, -1, z+dz, Blocks.f_50741_);
            // The door is a two-block gap at dx 2..3 in the front wall (dz 0).
            boolean wall=dx==0||dx==5||dz==0||dz==5, corner=(dx==0||dx==5)&&(dz==0||dz==5), door=dz==0&&(dx==2||dx==3);
            for (int y=0; y<4; y++) {
                Block block=Blocks.f_50016_;
                if (wall&&(!door||y>=2)) {
                    // From level 2, the lowest course of the non-corner walls uses a fixed block
                    // in place of the faction wall.
                    block=corner ? st.trim : y==0 ? (level>=2 ? Blocks.f_50222_ : st.wall) : st.wall;
                    if (y==1&&!corner&&!door&&((dz==5&&(dx==2||dx==3))||((dx==0||dx==5)&&dz==2))) block=st.glass;
                    if (y==2&&door) block=st.trim;
                    // At y 3 only the front and back walls at dx 1..4 get cloth, and every other
                    // cell there is cleared.
                    if (y==3) block=(dz==0||dz==5)&&dx>=1&&dx<=4?st.cloth:Blocks.f_50016_;
                }
                put(b,o,x+dx,y,z+dz,block);
            }
            // Gable blocks above the front and back walls.
            put(b,o,x+dx,4,z+dz,(dz==0||dz==5)&&(dx==2||dx==3)?st.wall:Blocks.f_50016_);
            // Sloped roof of stairs with a slab ridge.
            int run=Math.min(dx,5-dx), y=3+run;
            BlockState roof=st.roof.m_49966_().m_61124_(StairBlock.f_56841_, dx<3?Direction.EAST:Direction.WEST);
            // The two run-2 columns form the ridge from top slabs.
            if(run==2)roof=Blocks.f_50399_.m_49966_().m_61124_(SlabBlock.f_56353_,SlabType.TOP);
            b.put(o.m_7918_(x+dx,y,z+dz),roof);
        }
        // Fittings are placed last so they replace the filler inside the walls.
        put(b,o,x+1,0,z+4,workshop?Blocks.f_50625_:Blocks.f_50041_); put(b,o,x+4,0,z+4,workshop?Blocks.f_50091_:Blocks.f_50101_); put(b,o,x+4,0,z+2,Blocks.f_50045_); put(b,o,x+2,3,z+2,Blocks.f_50386_);
    }

    private static void tower(Map<BlockPos, BlockState> b, BlockPos o, int x, int z, Style st) {
        // Only corner columns rise through y 0..4, the floor at y 4 covers all nine cells, the y 5
        // ring skips the centre, and y 7 is a cloth canopy.
        for (int dx=0; dx<3; dx++) for (int dz=0; dz<3; dz++) { if(dx!=1&&dz!=1) for(int y=0;y<5;y++) put(b,o,x+dx,y,z+dz,st.trim); put(b,o,x+dx,4,z+dz,Blocks.f_50741_); if(dx!=1||dz!=1)put(b,o,x+dx,5,z+dz,Blocks.f_50479_); put(b,o,x+dx,7,z+dz,st.cloth); }
        // The centre ladder overwrites the floor at y 4, leaving a climbable hole.
        for (int y=0;y<5;y++){put(b,o,x,y,z+1,st.trim); b.put(o.m_7918_(x+1,y,z+1),Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_,Direction.EAST));}
        put(b,o,x+1,5,z+1,Blocks.f_50016_); put(b,o,x+1,6,z+1,Blocks.f_50386_);
    }

    /**
     * Leaves blocks get two of their properties set before storage, and all other blocks are
     * stored in the state their block returns.
     */
    private static void put(Map<BlockPos,BlockState> b, BlockPos o, int x, int y, int z, Block block) { BlockState s=block.m_49966_(); if(block instanceof LeavesBlock)s=s.m_61124_(LeavesBlock.f_54419_,true).m_61124_(LeavesBlock.f_54418_,1); b.put(o.m_7918_(x,y,z),s); }
}
