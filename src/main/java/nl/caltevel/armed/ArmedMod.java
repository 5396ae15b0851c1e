/*
 * Entry point that wires the mod into Forge and runs its server-side services. The constructor
 * registers the client config file, the content registries, the chunk journal capability and the
 * network, and subscribes this object and three event handlers to the Forge bus. When the server
 * starts, it builds a MissionService and then a FactionLife that depends on it, and keeps both in
 * static fields. On each end-of-tick it drives the two services, and on shutdown it stops
 * FactionLife and clears both fields.
 */
package nl.caltevel.armed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import nl.caltevel.armed.client.ClientOptions;

import org.slf4j.Logger;

@Mod(ArmedMod.ID)
@SuppressWarnings("removal")
public final class ArmedMod {
    public static final String ID="caltevel_armed_npcs";
    public static final Logger LOG=LogUtils.getLogger(); public static final Gson JSON=new GsonBuilder().setPrettyPrinting().create();
    /**
     * Both fields are null until a server has started and again after it stops. The tick handler
     * checks service for null, so a failed startup leaves the mod idle instead of throwing every
     * tick.
     */
    public static MissionService service; public static FactionLife life;
    /**
     * The constructor registers the ChunkJournalMarkers class as a capability type and also
     * registers an instance as a listener, which attaches that capability to chunks.
     */
    public ArmedMod(){ ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientOptions.SPEC, "caltevel-armed-npcs-client.toml"); IEventBus bus=FMLJavaModLoadingContext.get().getModEventBus(); Content.register(bus); bus.addListener((RegisterCapabilitiesEvent e)->e.register(ChunkJournalMarkers.class)); Network.init(); MinecraftForge.EVENT_BUS.register(this); MinecraftForge.EVENT_BUS.register(new MissionEvents()); MinecraftForge.EVENT_BUS.register(new FactionEvents()); MinecraftForge.EVENT_BUS.register(new ChunkJournalMarkers()); }
    /**
     * LOWEST priority runs this after every ServerStartedEvent listener registered at a higher
     * priority.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public void started(ServerStartedEvent e){
        // FactionLife is built from the started service, so the service must start first. A
        // FactionLife failure is caught on its own and leaves life null while missions keep
        // running. If the service itself throws, the outer catch sets service to null. In a smoke
        // test it also writes a failure result to smoke-result.json.
        try{ service=new MissionService(e.getServer()); service.start(); try{life=new FactionLife(service);}catch(Exception factionStartup){life=null; LOG.error("Open-world factions disabled; mission system remains available", factionStartup);}
            LOG.info("CalteVel Armed NPCs MissionService initialized successfully (server={}, Bukkit={}, Vault={})", e.getServer().m_6982_()?"dedicated":"integrated", service.plugins.bukkit, service.plugins.economyReady());
            // The smoke harness only starts when the caltevel.armed.smoketest system property is
            // true.
            if(Boolean.getBoolean("caltevel.armed.smoketest")) SmokeHarness.start(e.getServer());
        }catch(Exception ex){service=null;LOG.error("CalteVel Armed NPCs MissionService initialization FAILED on {} server. Existing mission data retained. Cause: {}", e.getServer().m_6982_()?"dedicated":"integrated", ex.toString(), ex); if(Boolean.getBoolean("caltevel.armed.smoketest")){try{Files.writeString(Path.of("smoke-result.json"),JSON.toJson(Map.of("success",false,"message",ex.toString())));}catch(Exception ignored){}e.getServer().m_7570_(false);}}
    }
    /**
     * The life.stop() call happens while the server is stopping; both references are dropped only
     * after it has stopped, so the next start builds fresh instances.
     */
    @SubscribeEvent public void stopping(ServerStoppingEvent e){if(life!=null)life.stop();} @SubscribeEvent public void stopped(ServerStoppedEvent e){life=null;service=null;}
    /**
     * Runs only in the END phase and only when service is set. FactionLife and the smoke harness
     * tick after the service, and the smoke property is read again on every tick.
     */
    @SubscribeEvent public void tick(TickEvent.ServerTickEvent e){if(e.phase==TickEvent.Phase.END && service!=null){service.tick(); if(life!=null)life.tick(); if(Boolean.getBoolean("caltevel.armed.smoketest")) SmokeHarness.tick();}}
}
