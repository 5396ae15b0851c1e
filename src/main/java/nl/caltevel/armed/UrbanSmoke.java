package nl.caltevel.armed;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;

/**
 * Smoke check of UrbanSites on a small fixture high above the ground: dimension gate, standable
 * cells, stand search, timber classes, and without Lost Cities no urban answer at all. Every touched
 * block is put back; the first failed expectation throws IllegalStateException.
 */
final class UrbanSmoke {
    static void verify(ServerLevel level) {
        BlockPos base=new BlockPos(224,150,224); level.m_46745_(base); Map<BlockPos,BlockState> old=new LinkedHashMap<>(); boolean rural=!ModList.get().isLoaded("lostcities");
        try {
            require(UrbanSites.earthAllowed("minecraft:overworld")&&!UrbanSites.earthAllowed("minecraft:the_nether"),"Dimension gate");
            for(int x=-1;x<=2;x++) for(int y=-1;y<=2;y++) set(level,old,base.m_7918_(x,y,0),Blocks.f_50016_.m_49966_());
            set(level,old,base.m_7495_(),Blocks.f_50069_.m_49966_()); set(level,old,base.m_7918_(1,-1,0),Blocks.f_49990_.m_49966_());
            require(UrbanSites.standable(level,base),"Air over stone must be standable");
            require(!UrbanSites.standable(level,base.m_122029_())&&!UrbanSites.standable(level,base.m_122024_()),"Water or air floor accepted");
            require(base.equals(UrbanSites.stand(level,base.m_6630_(2))),"Stand search missed the floor below");
            set(level,old,base.m_7494_(),Blocks.f_50069_.m_49966_()); require(!UrbanSites.standable(level,base),"Blocked head accepted");
            require(UrbanSites.wood(Blocks.f_49999_.m_49966_())&&UrbanSites.wood(Blocks.f_50741_.m_49966_())&&!UrbanSites.wood(Blocks.f_50652_.m_49966_()),"Timber classes");
            // Without Lost Cities nothing is urban: loose rubble is not salvage, no room or building.
            if(rural){ set(level,old,base.m_7494_(),Blocks.f_50016_.m_49966_()); set(level,old,base,Blocks.f_50652_.m_49966_());
                require(!UrbanSites.city(level,base)&&!UrbanSites.scorched(level)&&!UrbanSites.salvage(level,base)&&!UrbanSites.room(level,base.m_7494_())&&!UrbanSites.building(level,base.m_7494_()),"Urban answer without Lost Cities"); }
        } finally { old.forEach((p,s)->level.m_7731_(p,s,2)); }
        ArmedMod.LOG.info("URBAN_SMOKE PASS dimension gate, standable floor/head/fluid, stand search, timber classes{}",rural?", rural fallback":"");
    }
    private static void set(ServerLevel level,Map<BlockPos,BlockState> old,BlockPos p,BlockState s){old.putIfAbsent(p,level.m_8055_(p));level.m_7731_(p,s,2);}
    private static void require(boolean condition,String why){if(!condition)throw new IllegalStateException(why);}
}
