/*
 * Moves each faction settlement group through a phased life cycle: searching, walking to a new
 * site, surveying, gathering, building, storing and maintaining, with separate handling for urban
 * homes. Work is driven by a timer queue. schedule and later put one due time per group into it,
 * and tick pops one due group per call, applies bounded offline catch-up and then runs step. step
 * advances at most one phase per call, handing off to tryUrban or urbanStep for city sites. debug
 * lets a player force phases, and the player is remembered as that group's preferred reference.
 */
package nl.caltevel.armed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.FakePlayer;

import nl.caltevel.armed.core.CampTime;
import nl.caltevel.armed.core.SettlementClock;

/**
 * Group state lives in FactionLife groups; this class only holds the due queue and the inspector
 * map, so both are lost when an instance is rebuilt.
 */
final class SettlementEvolution {
    private final FactionLife life; private final MissionService svc;
    /**
     * Ordering uses only the due time, so two groups with equal times may come out in either
     * order.
     */
    private record Due(long at, UUID id) implements Comparable<Due>{public int compareTo(Due d){return Long.compare(at,d.at);}}
    private final PriorityQueue<Due> due = new PriorityQueue<>();
    /**
     * Keyed by group id; filled only by debug and read by reference as the first choice.
     */
    private final Map<UUID,ServerPlayer> inspectors = new HashMap<>();
    SettlementEvolution(FactionLife life, MissionService svc){this.life=life;this.svc=svc;}
    /**
     * Removing before adding keeps at most one entry per group. Delay is 10,000 ms plus
     * floorMod(hash, 5000); for example, a hash of 12345 gives 12,345 ms, which spreads first runs
     * across groups.
     */
    void schedule(FactionLife.Group g){due.removeIf(d->d.id.equals(g.id)); due.add(new Due(System.currentTimeMillis()+10_000+Math.floorMod(g.id.hashCode(),5000),g.id));}
    /**
     * Awake groups return after 3000 ms; others wait offlineIntervalSeconds. Both add
     * floorMod(hash, 3000) of jitter, so with 60 seconds the delay falls between 60,000 and 62,999
     * ms.
     */
    private void later(FactionLife.Group g){due.removeIf(d->d.id.equals(g.id)); due.add(new Due(System.currentTimeMillis()+(life.isAwake(g)?3000:life.options.offlineIntervalSeconds*1000L)+Math.floorMod(g.id.hashCode(),3000),g.id));}
    /**
     * Any group that is not eligible only has lastUpdate moved to now, so skipped time is never
     * credited later. Stocks are clamped at 256/256/128/32 (for example, timber 250 plus 10 wood
     * gives 256), while collect still receives the full yield amounts.
     */
    void catchup(FactionLife.Group g,long now) throws Exception{if(!life.options.dimensions.contains(g.world)||!UrbanSites.earthAllowed(g.world)||life.isAwake(g)||!life.options.offlineProgression||terminal(g)||g.people.stream().noneMatch(p->!p.dead)){g.evolution.lastUpdate=now;return;} var y=SettlementClock.advance(g.evolution,now,life.options.offlineCatchupMinutes,life.options.offlineProductionCap,60); if(y.wood()+y.stone()+y.food()+y.work()>0){g.timber=Math.min(256,g.timber+y.wood()); g.stone=Math.min(256,g.stone+y.stone()); g.food=Math.min(128,g.food+y.food()); g.construction=Math.min(32,g.construction+y.work()); life.collect(g,"minecraft:oak_log",y.wood()); life.collect(g,"minecraft:cobblestone",y.stone()); life.collect(g,"minecraft:bread",y.food()); g.evolution.detail="Bounded offline production applied; physical construction waits for safe loaded area"; life.save();}}
    /**
     * Groups in these statuses are never stepped, and tick stops rescheduling them.
     */
    private boolean terminal(FactionLife.Group g){return Set.of("REMOVED","RAIDED","CLEANUP","CONFLICT").contains(g.status);} 
    void tick() throws Exception{
        // Only the earliest entry is examined, and at most one group is handled per call.
        if(due.isEmpty()||due.peek().at>System.currentTimeMillis()) return;
        // A missing or terminal group is dropped from the queue for good, because later is never
        // reached.
        var g=life.group(due.poll().id); if(g==null||terminal(g)) return;
        // An exception from catchup or step is written to detail and diagnostic and saved; the
        // finally block still requeues the group unless step made it terminal.
        try{catchup(g,System.currentTimeMillis()); if(life.options.autonomousSettlements) step(g);}
        catch(Exception e){g.evolution.detail=e.getMessage()==null?e.toString():e.getMessage(); g.diagnostic=g.evolution.detail; life.save();}
        finally{if(!terminal(g)) later(g);}  
    }
    /**
     * Three choices in order: a remembered inspector that is still valid, in the group's level,
     * and either a FakePlayer or the same object the server player list returns for its UUID; then
     * the inviting player, if in that level and their value from the home check is below 16384;
     * then a ServerPlayer found from the level around home using wakeRadius. Returns null when
     * none match or the level is missing.
     */
    ServerPlayer reference(FactionLife.Group g){var l=life.level(g); if(l==null)return null; var p=inspectors.get(g.id); if(p!=null&&!p.m_213877_()&&p.m_9236_()==l&& (p instanceof FakePlayer||svc.server.m_6846_().m_11259_(p.m_20148_())==p)) return p; p=g.invitedBy==null?null:svc.server.m_6846_().m_11259_(g.invitedBy); if(p!=null&&p.m_9236_()==l&&p.m_20183_().m_123331_(BlockPos.m_122022_(g.home))<16384)return p; var h=BlockPos.m_122022_(g.home); return l.m_45924_(h.m_123341_(),h.m_123342_(),h.m_123343_(),life.options.wakeRadius,false) instanceof ServerPlayer q?q:null;}
    /**
     * Only unbuilt groups that are not in a busy or terminal status can move. Resetting nextAction
     * to 0 and rescheduling lets the SEARCH phase run on the next due tick.
     */
    void relocate(FactionLife.Group g,String reason){if(g.tier>0||Set.of("BUILDING","CLEANUP","REMOVED","CONFLICT","RAIDED").contains(g.status))return; g.moveRequested=true; g.evolution.surveyed=false; g.evolution.phase="SEARCH"; g.evolution.nextAction=0; g.evolution.detail="Moving on: "+reason; life.markDirty(); schedule(g);} 
    /**
     * The 8 timber and 4 stone limits match the GATHER targets, so a failed task only triggers a
     * move while that resource is still short.
     */
    void exhausted(FactionLife.Group g,String task){if(!life.options.autonomousSettlements||g.tier!=0||!g.evolution.phase.equals("GATHER"))return; if((task.equals("timber")&&g.timber<8)||(task.equals("mine")&&g.stone<4))relocate(g,"No accessible "+task+" resource in 40-block search");}
    /**
     * The footprint half-width is 4 for a compact camp and 24 otherwise; both corners must pass
     * the world-border test and the protected-area query. Another live group's home, or its
     * migration target while it is in MIGRATE, within the 9216 threshold blocks the site.
     */
    private boolean destination(FactionLife.Group g,ServerLevel l,ServerPlayer ref,BlockPos c)throws Exception{if(!l.m_46805_(c)||!(g.compactCamp?StarterCamp.loaded(l,c):life.areaLoaded(l,c))||!svc.state.free(g.world,c.m_123341_(),c.m_123343_(),96)||!l.m_6857_().m_61937_(c.m_7918_(g.compactCamp?-4:-24,0,g.compactCamp?-4:-24))||!l.m_6857_().m_61937_(c.m_7918_(g.compactCamp?4:24,0,g.compactCamp?4:24))||svc.plugins.protectedArea(ref,l,c.m_7918_(g.compactCamp?-4:-24,TerrainSite.BOTTOM,g.compactCamp?-4:-24),c.m_7918_(g.compactCamp?4:24,TerrainSite.TOP,g.compactCamp?4:24),svc.settings.requireWG))return false; for(var o:life.data.groups.values())if(o!=g&&!o.status.equals("REMOVED")&&o.world.equals(g.world)&&(BlockPos.m_122022_(o.home).m_123331_(c)<9216||o.evolution.phase.equals("MIGRATE")&&BlockPos.m_122022_(o.travelTarget).m_123331_(c)<9216))return false; return true;}

    /**
     * Guards run in order, and each ends the step early. A tier-0 home whose detail holds the
     * Integer.MIN_VALUE text, or whose block fails the shape checks, is re-anchored to the surface
     * height before any phase work. Before the switch, phases are overridden: scorched worlds and
     * first-day shelter timing force SURVEY, and any built tier is pushed into STORAGE.
     */
    void step(FactionLife.Group g)throws Exception{var e=g.evolution;long now=System.currentTimeMillis(); if(e.paused||terminal(g)||g.people.stream().noneMatch(p->!p.dead))return; if(!life.options.dimensions.contains(g.world)||!UrbanSites.earthAllowed(g.world))return;if(g.status.equals("BUILDING")||g.status.equals("SURVEYING")){e.detail="Bounded world job in progress: "+g.status;return;} var l=life.level(g); if(l!=null&&g.tier==0&&!e.surveyed&&l.m_46805_(BlockPos.m_122022_(g.home))&&(e.detail.contains("-2147483648")||!l.m_8055_(BlockPos.m_122022_(g.home)).m_60795_()&&!l.m_8055_(BlockPos.m_122022_(g.home)).m_60812_(l,BlockPos.m_122022_(g.home)).m_83281_())) {var bad=BlockPos.m_122022_(g.home); int y=TerrainSite.surfaceHeight(l,bad.m_123341_(),bad.m_123343_()); if(y==Integer.MIN_VALUE){e.detail="Invalid legacy candidate; use settlement search from safe loaded terrain";return;}life.reanchor(g,new BlockPos(bad.m_123341_(),y,bad.m_123343_()));e.phase="SEARCH";e.surveyed=false;e.detail="Recovered invalid legacy candidate";life.save();} var ref=reference(g); if(g.urban){urbanStep(g,l,ref,now);return;} if(l!=null&&ref!=null&&g.tier==0&&life.options.urbanSettlements&&tryUrban(g,l,ref))return; if(g.tier==0&&life.options.firstDayShelter)g.compactCamp=true; if(l==null||ref==null||(g.compactCamp&&g.tier==0?!StarterCamp.loaded(l,BlockPos.m_122022_(g.home)):!life.areaLoaded(l,BlockPos.m_122022_(g.home)))){e.detail="Sleeping / waiting for a nearby player and loaded terrain; no chunks requested";return;} if(e.nextAction>now)return; if(g.tier==0&&UrbanSites.scorched(l)&&!e.surveyed&&!g.moveRequested&&Set.of("SEARCH","GATHER").contains(e.phase)){g.compactCamp=true;e.phase="SURVEY";e.detail="Scorched Earth: prioritize shelter over scarce timber";} if(g.tier>0&&Set.of("SEARCH","MIGRATE","SURVEY","GATHER","BUILD").contains(e.phase))e.phase="STORAGE"; if(g.tier==0&&g.compactCamp&&!e.surveyed&&Set.of("SEARCH","GATHER","MIGRATE").contains(e.phase)&&(g.activeSeconds>=life.options.starterShelterSeconds||CampTime.prepare(l.m_46468_()))&&(!g.moveRequested||e.phase.equals("MIGRATE"))){g.moveRequested=false;e.phase="SURVEY";e.detail="First-day shelter takes priority over resource search";} switch(e.phase){
        case "SEARCH"->{
            // Compact search walks a ring of 45-degree steps whose radius cycles 6, 10, 14 every 8
            // attempts; attempt 9 gives angle 45 degrees and radius 10, an offset of (7, 7). Wider
            // search starts its angle from floorMod(hash, 8) and alternates 32 and 40 blocks. A
            // leader that is not yet on the ground decrements the attempt counter, so the same
            // direction is tried again.
            if(g.compactCamp&&g.moveRequested&&(g.activeSeconds>=life.options.starterShelterSeconds||CampTime.prepare(l.m_46468_()))){var h=BlockPos.m_122022_(g.home); int a=g.relocationAttempts++; double ang=a*Math.PI/4; int d=6+((a/8)%3)*4; var c=h.m_7918_((int)Math.round(Math.cos(ang)*d),0,(int)Math.round(Math.sin(ang)*d)); if(StarterCamp.loaded(l,c)){int y=TerrainSite.surfaceHeight(l,c.m_123341_(),c.m_123343_()); if(y!=Integer.MIN_VALUE&&destination(g,l,ref,new BlockPos(c.m_123341_(),y,c.m_123343_()))){life.reanchor(g,new BlockPos(c.m_123341_(),y,c.m_123343_()));g.moveRequested=false;e.phase="SURVEY";e.detail="Checking nearby compact shelter site";break;}} e.detail="No safe local shelter site yet; protection retained";break;} if(!g.moveRequested){e.phase="GATHER"; e.surveyed=false; g.lastResourceAt=now; g.lastResourceScore=g.timber+g.stone; e.detail="Searching resources within 40 blocks before terrain survey"; life.wake(g); break;} if(g.visitedSites==null)g.visitedSites=new ArrayList<>(); var h=BlockPos.m_122022_(g.home);int attempt=g.relocationAttempts++; double ang=(Math.floorMod(g.id.hashCode(),8)+attempt)*Math.PI/4.0; int distance=32+((attempt/8)%2)*8; var raw=h.m_7918_((int)Math.round(Math.cos(ang)*distance),0,(int)Math.round(Math.sin(ang)*distance)); if(!l.m_46805_(raw)||!life.areaLoaded(l,raw)){e.detail="Next walking site not loaded; trying another direction";break;} int y=TerrainSite.surfaceHeight(l,raw.m_123341_(),raw.m_123343_()); if(y==Integer.MIN_VALUE){e.detail="Unsafe destination surface";break;} var c=new BlockPos(raw.m_123341_(),y,raw.m_123343_()); if(g.visitedSites.stream().anyMatch(v->BlockPos.m_122022_(v).m_123331_(c)<24*24)||!destination(g,l,ref,c)){e.detail="Destination visited, reserved or protected; trying another direction";break;} ArmedNPC leader=null; for(var p:g.people)if(!p.dead&&l.m_8791_(p.id)instanceof ArmedNPC n){leader=n;break;} if(leader==null){life.wake(g);e.detail="Waiting for residents before relocation";break;} if(!leader.m_20096_()){g.relocationAttempts--;e.detail="Waiting for group leader to land before path search";break;} var path=leader.m_21573_().m_7864_(c,0); if(path==null||!path.m_77403_()){e.detail="No walking route to candidate; trying another direction";break;} g.travelTarget=c.m_121878_(); e.phase="MIGRATE"; e.phaseSince=now; e.surveyed=false; e.detail="Walking together to "+c.m_123344_(); life.save(); }
        case "MIGRATE"->{
            // Arrival needs every living resident loaded as an ArmedNPC within 64 of the target;
            // count > 0 stops an empty group from counting as arrived. visitedSites keeps the 16
            // newest entries. On timeout the target itself is marked visited before relocating.
            var c=BlockPos.m_122022_(g.travelTarget); boolean arrived=true; int count=0; for(var p:g.people)if(!p.dead){Entity en=l.m_8791_(p.id); if(!(en instanceof ArmedNPC n)||n.m_20183_().m_123331_(c)>64)arrived=false; count++;} if(count>0&&arrived){if(g.visitedSites.size()>=16)g.visitedSites.remove(0); g.visitedSites.add(g.home); life.reanchor(g,c); g.urbanSearchCursor=0; g.moveRequested=false; g.lastResourceAt=now; g.lastResourceScore=g.timber+g.stone; e.phase="GATHER"; e.phaseSince=now; e.detail="Arrived; searching resources within 40 blocks"; life.save();} else if(now-e.phaseSince>life.options.relocationTimeoutSeconds*1000L){if(g.visitedSites.size()>=16)g.visitedSites.remove(0); g.visitedSites.add(g.travelTarget); relocate(g,"Walking route timed out; retaining residents and resources");} else e.detail="Walking to "+c.m_123344_()+"; waiting for all residents";}
        // ref is non-null here because step returned earlier when no reference player was found.
        case "SURVEY"->{g.invitedBy=ref.m_20148_(); e.detail="Inspecting terrain and existing property"; life.invite(g,ref);}
        // The resource timer restarts whenever timber+stone changes. Progress is the lower of the
        // two ratios; timber 4 and stone 4 gives min(50, 100) = 50%.
        case "GATHER"->{life.wake(g); int score=g.timber+g.stone; if(g.lastResourceAt==0||score!=g.lastResourceScore){g.lastResourceAt=now;g.lastResourceScore=score;} e.progress=Math.min(100,Math.min(g.timber*100/8,g.stone*100/4)); e.detail="40-block resource search: wood "+g.timber+"/8, stone "+g.stone+"/4"; if(g.timber>=8&&g.stone>=4){e.phase=e.surveyed?"BUILD":"SURVEY"; e.phaseSince=now;} else if(now-g.lastResourceAt>life.options.resourceSearchSeconds*1000L)relocate(g,"No resource progress; seeking another area");} 
        // A compact camp may build while short of resources, and deductions stop at 0. Stock is
        // charged only once status becomes BUILDING. A failure after that is rethrown for tick to
        // record; earlier failures relocate the group instead.
        case "BUILD"->{if(!e.surveyed)throw new IllegalStateException("Terrain survey required before building"); if(!g.compactCamp&&(g.timber<8||g.stone<4)){e.phase="GATHER";break;} try{life.build(g,1,ref); if(g.status.equals("BUILDING")){g.timber=Math.max(0,g.timber-8);g.stone=Math.max(0,g.stone-4);e.detail=g.compactCamp?"Building first-day shelter (carried shelter kit supplements missing resources)":"Building first camp with restoration journal";}}catch(Exception failure){if(g.status.equals("BUILDING"))throw failure;relocate(g,"Build site rejected: "+failure.getMessage());}}
        // The 60-second nextAction delays the first maintenance check.
        case "STORAGE"->{life.cargoStorage.flush(g,ref); e.phase="MAINTAIN"; e.phaseSince=now; e.nextAction=now+60_000; e.detail="Camp cache ready; maintaining and gathering for expansion";}
        // Growth wait is max(60,000, growthActiveMinutes*60,000/speed); 30 minutes at speed 3
        // gives 600,000 ms. The cost at tier t is 8t timber, 4t stone and 2t construction, charged
        // only if the build starts; tier 3 is the cap.
        case "MAINTAIN","UPGRADE"->{if(!life.isAwake(g))life.cargoStorage.flush(g,ref);life.wake(g); long required=Math.max(60_000L,life.options.growthActiveMinutes*60_000L/Math.max(1,e.speed)); if(g.tier<3&&now-e.phaseSince>=required&&g.timber>=8*g.tier&&g.stone>=4*g.tier&&g.construction>=2*g.tier){int target=g.tier+1; life.build(g,target,ref); if(g.status.equals("BUILDING")){g.timber-=8*(target-1);g.stone-=4*(target-1);g.construction-=2*(target-1);e.phase="UPGRADE";e.phaseSince=now;e.nextAction=now+60_000;}} else e.detail="Maintain tier "+g.tier+"; expansion needs wood/stone/construction and elapsed build time";}
        // Reaching this case throws, so tick records the message and the group is requeued.
        default->throw new IllegalStateException("Unknown settlement phase "+e.phase);
    } life.markDirty();}
    /**
     * Runs only while unbuilt phases are active and fewer than 9 chunk offsets have been tried.
     * One offset is inspected per call, around the home chunk (block coordinates shifted by 4). A
     * true result ends the rural step, even when a site is rejected for being reserved or
     * unreachable; after the ninth empty offset it returns false. Adoption needs every living
     * resident to be loaded and have a route, and it then sets tier 1 with no build.
     */
    private boolean tryUrban(FactionLife.Group g,ServerLevel l,ServerPlayer ref)throws Exception{if(!Set.of("SEARCH","GATHER","MIGRATE","SURVEY","BUILD").contains(g.evolution.phase)||g.urbanSearchCursor>=9)return false; BlockPos h=BlockPos.m_122022_(g.home); boolean city=false; for(int dx=-1;dx<=1&&!city;dx++)for(int dz=-1;dz<=1;dz++)if(UrbanSites.city(l,h.m_7918_(dx*16,0,dz*16))){city=true;break;} if(!city)return false; life.wake(g); ArmedNPC leader=null; for(var p:g.people)if(!p.dead&&l.m_8791_(p.id)instanceof ArmedNPC n){leader=n;break;} if(leader==null||!leader.m_20096_())return false; int index=g.urbanSearchCursor++; int[][] offs={{0,0},{1,0},{-1,0},{0,1},{0,-1},{1,1},{-1,1},{1,-1},{-1,-1}}; var site=UrbanSites.find(svc,ref,l,leader,(h.m_123341_()>>4)+offs[index][0],(h.m_123343_()>>4)+offs[index][1]); if(site==null){g.evolution.detail="Inspecting generated city rooms "+g.urbanSearchCursor+"/9"; life.markDirty(); return g.urbanSearchCursor<9;} if(!svc.state.free(g.world,site.home().m_123341_(),site.home().m_123343_(),48)) return true; for(var o:life.data.groups.values())if(o!=g&&!o.status.equals("REMOVED")&&o.world.equals(g.world)&&BlockPos.m_122022_(o.home).m_123331_(site.home())<48*48)return true; for(var p:g.people)if(!p.dead){Entity en=l.m_8791_(p.id); if(en instanceof ArmedNPC n){var r=n.m_21573_().m_7864_(site.home(),0); if(r==null||!r.m_77403_())return true;}else return true;} g.urban=true; g.urbanExit=site.exit().m_121878_(); g.tier=1; g.status="SETTLED"; g.workstations=false; g.compactCamp=false; g.moveRequested=false; life.reanchor(g,site.home()); g.evolution.surveyed=true; g.evolution.phase="STORAGE"; g.evolution.phaseSince=System.currentTimeMillis(); g.evolution.nextAction=0; g.evolution.detail="Urban home adopted; original Lost Cities building preserved"; g.diagnostic=g.evolution.detail; life.save(); return true;}
    /**
     * Protection or a changed building sets status to CONFLICT and puts residents to sleep, which
     * ends further ticking. Unlike the rural path, tiers rise here directly with the same 8t/4t/2t
     * cost. A phase other than MAINTAIN or UPGRADE only restarts the growth timer, and rechecks
     * happen every 30 seconds.
     */
    private void urbanStep(FactionLife.Group g,ServerLevel l,ServerPlayer ref,long now)throws Exception{var e=g.evolution; var h=BlockPos.m_122022_(g.home); if(l==null||ref==null||!l.m_46805_(h)){e.detail="Urban home sleeping; no chunks requested";return;} if(UrbanSites.protectedHome(svc,ref,l,h)){life.sleep(g); g.status="CONFLICT"; g.diagnostic="Urban home now protected; all edits and residents stopped; journals retained"; life.save(); return;} if(!UrbanSites.building(l,h)||!UrbanSites.room(l,h)){life.sleep(g); g.status="CONFLICT"; g.diagnostic="Urban shelter changed or generation adapter missing; original building untouched; journals retained"; e.detail=g.diagnostic; life.save(); return;} if(e.nextAction>now)return; life.wake(g); try{if(!g.storage.placed||!life.isAwake(g))life.cargoStorage.flush(g,ref);}catch(Exception ex){g.storage.diagnostic=ex.getMessage();} if(e.phase.equals("UPGRADE")||e.phase.equals("MAINTAIN")){long required=Math.max(60_000L,life.options.growthActiveMinutes*60_000L/Math.max(1,e.speed)); if(g.tier<3&&now-e.phaseSince>=required&&g.timber>=8*g.tier&&g.stone>=4*g.tier&&g.construction>=2*g.tier){int old=g.tier;g.timber-=8*old;g.stone-=4*old;g.construction-=2*old;g.tier++;e.phaseSince=now;} } else e.phaseSince=now; e.phase="MAINTAIN"; e.nextAction=now+30_000; e.detail="Urban tier "+g.tier+"; scavenging and maintaining existing shelter"; life.markDirty();}
    /**
     * The caller is recorded as the inspector before the action runs, so even a failed action
     * changes reference selection.
     */
    String debug(ServerPlayer p,UUID id,String action,int value)throws Exception{var g=life.group(id); if(g==null)throw new IllegalArgumentException("Unknown faction group UUID"); inspectors.put(id,p); var e=g.evolution; switch(action){
        case "status"->{}
        case "cleanup"->life.retryCleanup(g);
        // The urban cursor is reset before the tier check. Only "search" sets moveRequested;
        // "start" goes straight to GATHER on the next step.
        case "start","search"->{if(g.tier==0)g.urbanSearchCursor=0;if(g.tier>0)throw new IllegalStateException("Existing settlement cannot be relocated");e.phase="SEARCH";e.surveyed=false;e.paused=false;e.nextAction=0;g.moveRequested=action.equals("search");}
        case "survey"->{if(g.tier>0)throw new IllegalStateException("Already settled");e.phase="SURVEY";e.nextAction=0;}
        case "gather"->{e.phase="GATHER";g.lastResourceAt=System.currentTimeMillis();life.wake(g);}
        case "build"->{if(!e.surveyed)throw new IllegalStateException("Complete safe survey first");e.phase="BUILD";}
        case "storage"->{if(g.tier<1)throw new IllegalStateException("Build a settlement first");e.phase="STORAGE";}
        case "grow"->{if(g.tier<1)throw new IllegalStateException("Build a settlement first");e.phase="UPGRADE";e.phaseSince=0;e.nextAction=0;}
        // Stocks are raised to at least 24/12/6, which covers growth costs up to tier 3, and the
        // phase timer is zeroed so the wait is already met.
        case "skip"->{if(!e.surveyed)throw new IllegalStateException("Safety survey cannot be skipped");g.timber=Math.max(g.timber,24);g.stone=Math.max(g.stone,12);g.construction=Math.max(g.construction,6);e.phase=g.tier==0?"BUILD":"UPGRADE";e.phaseSince=0;e.nextAction=0;}
        case "pause"->{e.paused=true;e.lastUpdate=System.currentTimeMillis();life.sleep(g);}
        case "resume"->{e.paused=false;e.lastUpdate=System.currentTimeMillis();e.nextAction=0;}
        case "speed"->{if(value<1||value>10)throw new IllegalArgumentException("Speed must be 1..10");e.speed=value;}
        // Moves lastUpdate back by value minutes, so 90 moves it back 5,400,000 ms, then applies
        // catch-up; sleep runs first, so the awake check inside catchup does not skip it.
        case "offline"->{if(value<1||value>1440)throw new IllegalArgumentException("Minutes must be 1..1440");life.sleep(g);e.lastUpdate=System.currentTimeMillis()-value*60_000L;catchup(g,System.currentTimeMillis());}
        // Clearing nextAction lets step pass its time gate immediately.
        case "step"->{e.nextAction=0;step(g);} default->throw new IllegalArgumentException("Unknown settlement action");}
        // Every successful action saves and reschedules the group. The next time is shown in whole
        // seconds and never goes below 0.
        life.save(); schedule(g); return g.id+" | phase="+e.phase+" world="+g.world+" homeType="+(g.urban?"URBAN":"RURAL")+" state="+g.status+" tier="+g.tier+" paused="+e.paused+" awake="+life.isAwake(g)+" home="+BlockPos.m_122022_(g.home).m_123344_()+" routine="+e.routine+" wood="+g.timber+" stone="+g.stone+" food="+g.food+" construction="+g.construction+" progress="+e.progress+"% cargo="+g.cargo+" next="+Math.max(0,(e.nextAction-System.currentTimeMillis())/1000)+"s | "+e.detail+" | storage="+g.storage.diagnostic;}
}
