package nl.caltevel.armed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.fml.ModList;

/**
 * Urban homes and salvage in Lost Cities areas, reached by reflection. Without the mod, or while
 * reflection fails, no position is urban, so rural play goes on; standable, salvage, wood and the
 * stands are the mod's own rules over block states.
 */
final class UrbanSites {
    record Site(BlockPos home, BlockPos exit) {}
    /** A city chunk: whether it holds a building, the y of its street/first-floor blocks, its floors and ruin level (-1 intact). */
    private record Lot(boolean building, int floor, int floors, int ruin) {}
    private static final int[] DY = {0, 1, -1, 2, -2, 3, -3};
    private static final int[][] SPREAD = {{0,0},{1,0},{0,1},{-1,0},{0,-1},{1,1},{-1,1},{1,-1},{-1,-1}};
    private static Object api; private static Method info, chunk, height, city, type, level, floors, ruin; private static boolean failed;
    private UrbanSites() {}
    private static void link() throws ReflectiveOperationException {
        // info is assigned last, so a link that throws partway links again on the next call.
        if (info != null) return; Class<?> c=Class.forName("mcjty.lostcities.api.ILostChunkInfo"), i=Class.forName("mcjty.lostcities.api.ILostCityInformation");
        api=Class.forName("mcjty.lostcities.LostCities").getField("lostCitiesImp").get(null); chunk=i.getMethod("getChunkInfo",int.class,int.class); height=i.getMethod("getRealHeight",int.class);
        city=c.getMethod("isCity"); type=c.getMethod("getBuildingType"); level=c.getMethod("getCityLevel"); floors=c.getMethod("getNumFloors"); ruin=c.getMethod("getRuinLevel"); info=Class.forName("mcjty.lostcities.api.ILostCities").getMethod("getLostInfo",Level.class);
    }
    /** Null outside a city chunk, without the mod, and when reflection fails (only the first failure is logged). */
    private static Lot lot(ServerLevel l, int cx, int cz) { if(!ModList.get().isLoaded("lostcities")) return null;
        try{ link(); Object i=info.invoke(api,l), c=i==null?null:chunk.invoke(i,cx,cz); return c==null||!(Boolean)city.invoke(c)?null:new Lot(type.invoke(c)!=null,(Integer)height.invoke(i,level.invoke(c)),(Integer)floors.invoke(c),(Integer)ruin.invoke(c)); }
        catch(ReflectiveOperationException|RuntimeException|LinkageError t){ if(!failed){failed=true;ArmedMod.LOG.error("Lost Cities adapter unavailable; urban sites disabled",t);} return null; } }
    private static Lot lot(ServerLevel l, BlockPos p) { return lot(l,p.m_123341_()>>4,p.m_123343_()>>4); }
    /** Nothing above p blocks the sky: a street, not a room. */
    private static boolean open(ServerLevel l, BlockPos p) { return l.m_6924_(Heightmap.Types.WORLD_SURFACE,p.m_123341_(),p.m_123343_())<=p.m_123342_(); }
    private static boolean passable(BlockState s) { return s.m_60795_()||TreeWork.foliage(s); }
    private static boolean indoor(ServerLevel l, BlockPos p) { return standable(l,p)&&!open(l,p); }

    /** Open-world factions and contracts stay out of the Nether and the End. */
    static boolean earthAllowed(String dimension) { return !dimension.equals("minecraft:the_nether")&&!dimension.equals("minecraft:the_end"); }
    static boolean city(ServerLevel l, BlockPos pos) { return lot(l,pos)!=null; }
    /** A Lost Cities world whose spawn city lies in ruins. */
    static boolean scorched(ServerLevel l) { Lot t=lot(l,l.m_220360_()); return t!=null&&t.ruin()>=0; }
    /** Feet and head passable (air or foliage) over a solid, dry floor; RoamingWork.standNear searches a column with it. */
    static boolean standable(ServerLevel l, BlockPos p) { return l.m_46805_(p)&&passable(l.m_8055_(p))&&passable(l.m_8055_(p.m_7494_()))&&l.m_8055_(p.m_7495_()).m_280296_()&&l.m_8055_(p.m_7495_()).m_60819_().m_76178_(); }
    /** A standable spot under open sky at the street level of raw's city chunk, up to 3 above or below, or null. */
    static BlockPos streetStand(ServerLevel l, BlockPos raw) { Lot t=lot(l,raw); if(t==null) return null; for(int dy:DY){ BlockPos p=new BlockPos(raw.m_123341_(),t.floor()+1+dy,raw.m_123343_()); if(standable(l,p)&&open(l,p)) return p; } return null; }
    static BlockPos stand(ServerLevel l, BlockPos raw) { return RoamingWork.standNear(l,raw); }
    /** Home and at least six more of the 3x3 around it are covered standable cells, so residents fit and walls or doorways are no home. */
    static boolean room(ServerLevel l, BlockPos home) { if(!indoor(l,home)) return false; int free=0; for(int[] o:SPREAD) if(indoor(l,home.m_7918_(o[0],0,o[1]))) free++; return free>=7; }
    /** Home is covered and inside the floors of its chunk's generated building. */
    static boolean building(ServerLevel l, BlockPos home) { Lot t=lot(l,home); return t!=null&&t.building()&&home.m_123342_()>t.floor()&&home.m_123342_()<=t.floor()+6*Math.max(1,t.floors())&&!open(l,home); }
    /** Residents spread over the 3x3 around home by visual; null when none of its covered cells is standable. */
    static BlockPos residentSpawn(ServerLevel l, BlockPos home, int visual) { for(int i=0;i<9;i++){ int[] o=SPREAD[Math.floorMod(visual+i,9)]; BlockPos p=home.m_7918_(o[0],0,o[1]); if(indoor(l,p)) return p; } return null; }
    /**
     * Rubble is a loose solid block in a city under open sky: air above, a solid block below and at
     * most one solid horizontal neighbour, so walls, floors and roofs of standing buildings are kept.
     */
    static boolean salvage(ServerLevel l, BlockPos p) { if(!l.m_46805_(p)||!city(l,p)) return false; BlockState s=l.m_8055_(p);
        if(!s.m_280296_()||s.m_60800_(l,p)<0||l.m_7702_(p)!=null||!s.m_60819_().m_76178_()||!l.m_8055_(p.m_7494_()).m_60795_()||!open(l,p.m_7494_())||!l.m_8055_(p.m_7495_()).m_280296_()) return false;
        int solid=0; for(Direction d:Direction.Plane.HORIZONTAL) if(l.m_8055_(p.m_121945_(d)).m_280296_()) solid++; return solid<=1; }
    /** Axe-mined blocks (logs, planks, wooden furniture) count as timber. */
    static boolean wood(BlockState state) { return state.m_204336_(BlockTags.f_144280_); }
    /**
     * Rooms on the first three floors of the chunk's building, nearest the leader first; the first of
     * the nearest four with a street exit, a walking route for the leader and no protection wins.
     */
    static Site find(MissionService svc, ServerPlayer ref, ServerLevel l, ArmedNPC leader, int cx, int cz) throws Exception { Lot t=lot(l,cx,cz); if(t==null||!t.building()) return null; List<BlockPos> rooms=new ArrayList<>();
        for(int f=0;f<Math.min(3,Math.max(1,t.floors()));f++) for(int x=0;x<16;x++) for(int z=0;z<16;z++){ BlockPos p=new BlockPos(cx*16+x,t.floor()+1+6*f,cz*16+z); if(l.m_46805_(p)&&room(l,p)) rooms.add(p); }
        rooms.sort(Comparator.comparingDouble(p->p.m_123331_(leader.m_20183_())));
        for(BlockPos home:rooms.subList(0,Math.min(4,rooms.size()))){ BlockPos exit=exit(l,home); var path=exit==null?null:leader.m_21573_().m_7864_(home,0); if(path!=null&&path.m_77403_()&&!protectedHome(svc,ref,l,home)) return new Site(home,exit); } return null; }
    /** Nearest street stand in rings of up to 16 around home. */
    private static BlockPos exit(ServerLevel l, BlockPos home) { for(int r=1;r<=16;r++) for(int dx=-r;dx<=r;dx++) for(int dz=-r;dz<=r;dz+=Math.abs(dx)==r?1:2*r){ BlockPos p=streetStand(l,home.m_7918_(dx,0,dz)); if(p!=null) return p; } return null; }
    static boolean protectedHome(MissionService svc, ServerPlayer ref, ServerLevel l, BlockPos home) throws Exception { return svc.plugins.protectedArea(ref,l,home.m_7918_(-8,-2,-8),home.m_7918_(8,6,8),svc.settings.requireWG); }
    /** Attempts 0..7 are the cells 2 then 3 away from home in the four directions: empty, floored, inside the building and not nearer the exit than home. */
    static BlockPos cachePosition(ServerLevel l, BlockPos home, BlockPos exit, int attempt) { BlockPos p=home.m_5484_(Direction.m_122407_(attempt),2+attempt/4);
        return l.m_46805_(p)&&l.m_8055_(p).m_60795_()&&l.m_8055_(p.m_7495_()).m_280296_()&&building(l,p)&&p.m_123331_(exit)>=home.m_123331_(exit)?p:null; }
}
