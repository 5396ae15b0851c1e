/*
 * Links a Forge mod to Bukkit plugins found at runtime: connect() locates the Bukkit server (or
 * onLogin takes it from a hybrid player object), then resolves Vault economy and WorldGuard region
 * methods reflectively and caches them, recording a per-phase diagnostic whenever a step fails.
 * transfer, permission and regionProtectedArea invoke those cached handles, so they rely on
 * connect() having run; a null economy or container marks that side unavailable. Area checks
 * combine the base-protection adapter with WorldGuard and refuse outright when other claim systems
 * are detected.
 */
package nl.caltevel.armed.integration;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

import nl.caltevel.armed.ArmedMod;

public final class PluginBridge {
    /**
     * economy and container double as readiness flags; the failure strings start non-empty, are
     * cleared only after a full link, and become exception messages.
     */
    private Object server,economy,container; private Method offline,withdraw,success,world,adapt,regions,applicableRegions,onlinePlayer,playerWorld,hasPermission; private String unsupportedClaims=""; private Method enabledWG,enabledVault; private Object wgPlugin,vaultPlugin; private Method deposit; private Method vector; private Constructor<?> cuboid; private String economyFailure="Vault not initialized", regionFailure="WorldGuard not initialized";
    /**
     * Set once a Bukkit server is obtained; it makes permission lookups real and a missing
     * WorldGuard an error.
     */
    public boolean bukkit;
    /**
     * fallbackAttempted limits onLogin to one try per instance.
     */
    private boolean fallbackAttempted; private long nextEconomyRetry;
    /**
     * Reconnects at most once per 30 seconds while no economy is linked; a call at t ms pushes the
     * next allowed attempt to t+30000.
     */
    public void retryEconomy(){ if(economy==null&&System.currentTimeMillis()>=nextEconomyRetry){nextEconomyRetry=System.currentTimeMillis()+30_000;connect();} }
    /** Hybrid servers may expose the Bukkit server through the player object. */
    public void onLogin(ServerPlayer player){ if(fallbackAttempted||(container!=null&&economy!=null))return; fallbackAttempted=true; try{Object bukkitPlayer=player.getClass().getMethod("getBukkitEntity").invoke(player);server=bukkitPlayer.getClass().getMethod("getServer").invoke(bukkitPlayer);connect();}catch(Exception|LinkageError t){if(bukkit)ArmedMod.LOG.warn("Bukkit player fallback failed: {}", root(t).toString());} }
    public void connect() {
        // phase names the step in progress so each failure message says where linking stopped.
        String phase = "Bukkit discovery";
        // Tries three class loaders without initializing the class; if none sees Bukkit, both
        // diagnostics report standalone Forge and nothing is linked. Player, world and permission
        // methods come from getPlayer's return type, and of the listed claim plugins the last one
        // found is kept in unsupportedClaims.
        try{if(server==null){Class<?> bk=null;for(ClassLoader l:new ClassLoader[]{Thread.currentThread().getContextClassLoader(), PluginBridge.class.getClassLoader(), ClassLoader.getSystemClassLoader()}){try{bk=Class.forName("org.bukkit.Bukkit", false, l);break;}catch(ClassNotFoundException ignored){}}if(bk==null){regionFailure=economyFailure="Bukkit unavailable (standalone Forge)";return;}server=bk.getMethod("getServer").invoke(null);}if(server==null)throw new IllegalStateException("Bukkit server null");bukkit=true;Object pm=server.getClass().getMethod("getPluginManager").invoke(server);Method gp=pm.getClass().getMethod("getPlugin",String.class);onlinePlayer=server.getClass().getMethod("getPlayer",UUID.class);playerWorld=onlinePlayer.getReturnType().getMethod("getWorld");hasPermission=onlinePlayer.getReturnType().getMethod("hasPermission",String.class);for(String id:new String[]{"GriefPrevention","GriefDefender","Lands","Towny","Residence","HuskClaims"})if(gp.invoke(pm,id)!=null)unsupportedClaims=id;
            try{
                phase="Vault plugin lookup";
                vaultPlugin=gp.invoke(pm,"Vault");
                if(vaultPlugin==null)throw new IllegalStateException("Vault plugin not found");
                enabledVault=vaultPlugin.getClass().getMethod("isEnabled");
                if(!Boolean.TRUE.equals(enabledVault.invoke(vaultPlugin)))throw new IllegalStateException("Vault disabled");
                // Vault's classes, and OfflinePlayer, are resolved through the Vault plugin's own
                // loader so the withdraw signature matches.
                ClassLoader vl=vaultPlugin.getClass().getClassLoader();
                phase="Vault API via "+vl;
                Class<?> ec=Class.forName("net.milkbowl.vault.economy.Economy", false, vl);
                Class<?> op=Class.forName("org.bukkit.OfflinePlayer", false, vl);
                Object sm=server.getClass().getMethod("getServicesManager").invoke(server);
                Method gr=sm.getClass().getMethod("getRegistration",Class.class);
                Object rsp=gr.invoke(sm,ec);
                if(rsp==null)throw new IllegalStateException("No registered Vault economy provider");
                // getProvider is looked up on getRegistration's declared return type rather than
                // on the object's class.
                economy=gr.getReturnType().getMethod("getProvider").invoke(rsp);
                offline=server.getClass().getMethod("getOfflinePlayer",UUID.class);
                withdraw=ec.getMethod("withdrawPlayer",op,double.class);
                deposit=ec.getMethod("depositPlayer",op,double.class);
                // transactionSuccess is found on withdraw's return type and reused for deposit
                // results in transfer.
                success=withdraw.getReturnType().getMethod("transactionSuccess");
                economyFailure="";
                ArmedMod.LOG.info("CalteVel Armed NPCs connected to Vault through plugin loader {}", vl);
            }catch(Exception|LinkageError t){economy=null;economyFailure=phase+": "+root(t);ArmedMod.LOG.warn(economyFailure);}
            try{
                phase="WorldGuard plugin lookup";
                wgPlugin=gp.invoke(pm,"WorldGuard");
                if(wgPlugin==null)throw new IllegalStateException("WorldGuard plugin not found");
                enabledWG=wgPlugin.getClass().getMethod("isEnabled");
                if(!Boolean.TRUE.equals(enabledWG.invoke(wgPlugin)))throw new IllegalStateException("WorldGuard disabled");
                ClassLoader wl=wgPlugin.getClass().getClassLoader();
                phase="WorldGuard API via "+wl;
                Class<?> wg=Class.forName("com.sk89q.worldguard.WorldGuard", false, wl);
                Object inst=wg.getMethod("getInstance").invoke(null);
                Method gpf=wg.getMethod("getPlatform");
                Object platform=gpf.invoke(inst);
                Method grc=gpf.getReturnType().getMethod("getRegionContainer");
                container=grc.invoke(platform);
                // BukkitAdapter and the Bukkit World type come from WorldEdit's loader, while
                // BlockVector3 and the region classes come from WorldGuard's.
                phase="WorldEdit dependency loader";
                Object we=gp.invoke(pm,"WorldEdit");
                if(we==null)throw new IllegalStateException("WorldEdit missing");
                ClassLoader spl=we.getClass().getClassLoader();
                Class<?> adapter=Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter", false, spl);
                Class<?> bw=Class.forName("org.bukkit.World", false, spl);
                adapt=adapter.getMethod("adapt",bw);
                world=server.getClass().getMethod("getWorld",UUID.class);
                Class<?> vec=Class.forName("com.sk89q.worldedit.math.BlockVector3", false, wl);
                vector=vec.getMethod("at",int.class,int.class,int.class);
                Class<?> pr=Class.forName("com.sk89q.worldguard.protection.regions.ProtectedRegion", false, wl);
                cuboid=Class.forName("com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion", false, wl).getConstructor(String.class,vec,vec);
                // The container's get is chosen by the adapted world type, and
                // getApplicableRegions by the region base type so it accepts the cuboid probe.
                regions=grc.getReturnType().getMethod("get",adapt.getReturnType());
                applicableRegions=regions.getReturnType().getMethod("getApplicableRegions",pr);
                regionFailure="";
                ArmedMod.LOG.info("CalteVel Armed NPCs connected to WorldGuard via {}; WorldEdit via {}", wl, spl);
            }catch(Exception|LinkageError t){container=null;regionFailure=phase+": "+root(t);ArmedMod.LOG.warn(regionFailure);}
        }catch(Exception|LinkageError t){economyFailure=regionFailure=phase+": "+root(t);ArmedMod.LOG.warn(regionFailure);}
    }
    public boolean economyReady(){return economy!=null;} public String economyDiagnostic(){return economyFailure;}
    /**
     * Zero returns true before validation; NaN, infinities and negatives throw. Vault's enabled
     * state is re-checked on each call, refund selects deposit over withdraw, and the result is
     * true only when the response reports success.
     */
    public boolean transfer(UUID id,double amount,boolean refund) throws Exception{if(amount==0)return true; if(!Double.isFinite(amount)||amount<0)throw new IllegalArgumentException("Invalid amount");if(economy==null||!Boolean.TRUE.equals(enabledVault.invoke(vaultPlugin)))throw new IllegalStateException(economyFailure);return Boolean.TRUE.equals(success.invoke((refund?deposit:withdraw).invoke(economy,offline.invoke(server,id),amount)));}
    /**
     * A blank node or a non-Bukkit server grants; otherwise the player must be online and hold the
     * node, and any lookup error denies.
     */
    public boolean permission(UUID id,String node){if(node==null||node.isBlank())return true;if(!bukkit)return true;try{if(onlinePlayer==null||server==null||hasPermission==null)return false;Object v=onlinePlayer.invoke(server,id);return v!=null&&Boolean.TRUE.equals(hasPermission.invoke(v,node));}catch(Exception ignored){return false;}}
    /**
     * The base-protection check runs first; WorldGuard is consulted only when it reports the box
     * free.
     */
    public boolean protectedArea(ServerPlayer player,ServerLevel level,BlockPos min,BlockPos max,boolean required)throws Exception{return BaseProtectionBridge.protectedArea(level,min,max)||regionProtectedArea(player,level,min,max,required);}
    public boolean regionProtectedArea(ServerPlayer player,ServerLevel level,BlockPos min,BlockPos max,boolean required)throws Exception{
        // These refusals come before any WorldGuard query, so a detected claim system without an
        // adapter blocks placement even when WorldGuard is linked.
        if(!unsupportedClaims.isEmpty())throw new IllegalStateException("Claim adapter not available for "+unsupportedClaims+"; refusing temporary placement");
        if(ModList.get().isLoaded("ftbchunks")||ModList.get().isLoaded("openpartiesandclaims"))throw new IllegalStateException("Installed Forge claim mod has no adapter; refusing placement");
        // Without WorldGuard the box counts as free only when regions aren't required and no
        // Bukkit server was found.
        if(container==null){if(required||bukkit)throw new IllegalStateException(regionFailure);return false;}
        if(!Boolean.TRUE.equals(enabledWG.invoke(wgPlugin)))throw new IllegalStateException("WorldGuard disabled after initialization");
        // Builds a throwaway cuboid from min to max in the online player's current Bukkit world,
        // not in level, and reports protected if any applicable region is returned.
        Object p=onlinePlayer.invoke(server,player.m_20148_());if(p==null)throw new IllegalStateException("Bukkit player unavailable for region query");Object bw=playerWorld.invoke(p);Object manager=regions.invoke(container,adapt.invoke(null,bw));if(manager==null)throw new IllegalStateException("WorldGuard RegionManager unavailable");Object region=cuboid.newInstance("gz_contract_probe",vector.invoke(null,min.m_123341_(),min.m_123342_(),min.m_123343_()),vector.invoke(null,max.m_123341_(),max.m_123342_(),max.m_123343_()));return((Iterable<?>)applicableRegions.invoke(manager,region)).iterator().hasNext();
    }
    /**
     * Unwraps nested reflective wrappers so diagnostics show the underlying error; other
     * throwables are returned unchanged.
     */
    private static Throwable root(Throwable t){while(t instanceof InvocationTargetException&&t.getCause()!=null)t=t.getCause();return t;}
}
