/*
 * Reports whether a position or a box lies in a base-protection claim by reading another mod's
 * claim data through reflection; the handles are linked once and cached in static fields. When
 * that mod is not loaded, both claim queries report unprotected, and any reflective failure is
 * logged once and reported as protected.
 */
package nl.caltevel.armed.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModList;

import nl.caltevel.armed.ArmedMod;

public final class BaseProtectionBridge {
    /**
     * Handles cached by link(); failed makes fail() log only the first error.
     */
    private static Method get, find; private static Field byChunk, claims, origin, radius; private static boolean failed;
    private BaseProtectionBridge() {}
    private static boolean present() { return ModList.get().isLoaded("gzbaseprotection"); }
    /**
     * get is assigned last, so a lookup that throws part-way leaves get null and the next call
     * retries the whole link.
     */
    private static void link() throws ReflectiveOperationException {
        if (get != null) return; Class<?> d=Class.forName("com.caltevel.baseprotection.logic.ClaimData"), c=Class.forName("com.caltevel.baseprotection.logic.ClaimData$Claim");
        Method g=d.getMethod("get", MinecraftServer.class); find=d.getMethod("find", ServerLevel.class, BlockPos.class); byChunk=d.getDeclaredField("byChunk"); byChunk.setAccessible(true); claims=d.getDeclaredField("claims"); claims.setAccessible(true); origin=c.getField("origin"); radius=c.getField("radius"); get=g;
    }
    /**
     * Returns true so callers treat an adapter failure as protected ground.
     */
    private static boolean fail(Throwable t){ if(!failed){failed=true;ArmedMod.LOG.error("Base Protection adapter unavailable; Armed NPC world edits denied", t);} return true; }
    /** Reports the position as claimed when the adapter fails, so edits are denied. */
    public static boolean claimed(ServerLevel level, BlockPos pos) { if(!present()) return false; try{link();return find.invoke(get.invoke(null, level.m_7654_()), level, pos)!=null;}catch(ReflectiveOperationException|RuntimeException|LinkageError t){return fail(t);} }
    /**
     * Circle-versus-box test: px and pz are the distances from the centre to the nearest point of
     * the box (zero inside that span), squared in long to avoid overflow. Example: centre 0,0, r
     * 5, box x 3..10, z 4..8 gives px 3, pz 4, 9+16=25 <= 25, so true.
     */
    public static boolean intersects(int cx, int cz, int r, int x0, int z0, int x1, int z1){ long px=Math.max(0L,Math.max((long)x0-cx,(long)cx-x1)), pz=Math.max(0L,Math.max((long)z0-cz,(long)cz-z1)); return px*px+pz*pz <= (long)r*r; }
    /**
     * Walks every chunk the box covers (>>4 floors, so block -1 is chunk -1), keys each lookup
     * with chunk x in the high 32 bits and z in the low 32, tests each claim id once via seen, and
     * takes the centre one block past origin on both axes.
     */
    public static boolean protectedArea(ServerLevel level, BlockPos min, BlockPos max){ if(!present()) return false; try{ link(); Object d=get.invoke(null, level.m_7654_()); Map<?,?> chunks=(Map<?,?>)byChunk.get(d), all=(Map<?,?>)claims.get(d), per=(Map<?,?>)chunks.get(level.m_46472_().m_135782_().toString()); if(per==null) return false; int x0=Math.min(min.m_123341_(), max.m_123341_()), x1=Math.max(min.m_123341_(), max.m_123341_()), z0=Math.min(min.m_123343_(), max.m_123343_()), z1=Math.max(min.m_123343_(), max.m_123343_()); Set<Object> seen=new HashSet<>(); for(int x=x0>>4;x<=x1>>4;x++) for(int z=z0>>4;z<=z1>>4;z++){ Object ids=per.get((((long)x)<<32)^(z&0xFFFFFFFFL)); if(ids instanceof Set<?> set) for(Object id:set) if(seen.add(id)){ Object claim=all.get(id); if(claim==null) continue; BlockPos p=(BlockPos)origin.get(claim); if(intersects(p.m_123341_()+1,p.m_123343_()+1,radius.getInt(claim),x0,z0,x1,z1)) return true; } }return false; }catch(ReflectiveOperationException|RuntimeException|LinkageError t){return fail(t);} }
}
