/*
 * Runs an in-game self-test of the faction settlement system as a staged state machine. start()
 * checks every faction's building plans, creates a three-person mercenary group homed at
 * (80,100,80), snapshots the surrounding blocks and wakes the group. tick() is then called
 * repeatedly and moves forward a stage once the group's status allows it. The stages test
 * dormancy, request tiers 1, 2 and 3 in turn with work and evolution checks between them, cancel
 * the settlement and finally compare every snapshotted block with the world. All run state is
 * static, so start() must run before tick() and only one run can be in progress at a time.
 */
package nl.caltevel.armed;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;
import com.tacz.guns.api.item.IGun;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayerFactory;

final class FactionSmoke {
    /**
     * stage picks the tick() branch and ticks counts calls for the timeout; group, level and ref
     * are set only by start(), so tick() before start() has nothing to work on.
     */
    private static FactionLife.Group group; private static int stage; private static int ticks; private static ServerLevel level;
    /**
     * Fake player used as the acting player for every build, behavior and debug call.
     */
    private static ServerPlayer ref;
    /**
     * Block states recorded before anything is built; stage 4 requires each one to be back in the
     * world.
     */
    private static final Map<BlockPos, BlockState> original = new HashMap<>();

    /**
     * Fails with IllegalStateException if a plan check fails or the faction service is missing. If
     * save or wake throws, the group has already been added to life.data.
     */
    static void start(){
        verifyPlans();
        FactionLife life = ArmedMod.life; if (life == null) throw new IllegalStateException("Faction service unavailable");
        // Resets the statics so a second run does not inherit the previous stage, tick count or
        // snapshot.
        stage = 0; ticks = 0; original.clear();
        level = ArmedMod.service.server.m_129783_();
        // Chunks 3..6 on both axes span blocks 48..111, which covers the whole 58..102 snapshot
        // area below.
        for(int x=3;x<=6;x++) for(int z=3;z<=6;z++) level.m_6325_(x, z);
        group = new FactionLife.Group(); group.home = new BlockPos(80,100,80).m_121878_(); group.world = "minecraft:overworld";
        group.faction = "mercenaries"; group.invitedBy = UUID.randomUUID();
        ref = FakePlayerFactory.get(level, new GameProfile(group.invitedBy, "FactionSmoke"));
        ref.m_7678_(80,100,80,0,0);
        // Residents get visuals 24, 25 and 26.
        for(int i=0;i<3;i++){ FactionLife.Person p = new FactionLife.Person(); p.visual = 24+i; group.people.add(p); }
        life.data.groups.put(group.id, group);
        // The area is home ±22 on x and z, the same footprint verifyPlans enforces, over heights
        // 91..120. That is 45 × 45 × 30 = 60,750 recorded positions.
        for(int x=58;x<=102;x++)for(int z=58;z<=102;z++)for(int y=91;y<=120;y++)
            original.put(new BlockPos(x,y,z), level.m_8055_(new BlockPos(x,y,z)));
        // The group is saved before it is first woken.
        try { life.save(); life.wake(group); } catch(Exception e){ throw new IllegalStateException(e); }
    }

    /**
     * Returns true only when every stage has passed; false means the caller should tick again.
     */
    static boolean tick() throws Exception {
        // Any run that has not finished after 6000 calls fails and reports where it stopped.
        ticks++; if (ticks>6000) throw new IllegalStateException("Faction smoke timeout stage="+stage+" status="+group.status);
        FactionLife life = ArmedMod.life;
        // Stage 0 finishes in a single call: it checks that the residents are retained, sleeping
        // removes them but keeps an NBT snapshot, and waking brings them back.
        if (stage == 0) {
            for (FactionLife.Person p : group.people) {
                Entity e = level.m_8791_(p.id);
                if (!(e instanceof ArmedNPC n) || !n.openWorld || !n.m_6084_()) throw new IllegalStateException("Open-world faction NPC not retained");
            }
            life.sleep(group);
            for (FactionLife.Person p : group.people)
                if (level.m_8791_(p.id) != null || p.nbt.isEmpty()) throw new IllegalStateException("Dormancy left ticking NPC or lost snapshot");
            life.wake(group);
            for (FactionLife.Person p : group.people) if (!(level.m_8791_(p.id) instanceof ArmedNPC)) throw new IllegalStateException("Wake failed");
            // The group is put back to sleep before the tier 1 build. From here each stage waits
            // across calls until the status reads SETTLED.
            life.sleep(group); life.build(group, 1, ref); stage = 1;
        } else if (stage == 1 && group.status.equals("SETTLED")) {
            if (group.tier != 1) throw new IllegalStateException("Camp tier wrong");
            // The work routines are exercised between the tier 1 and tier 2 builds.
            checkWork(life); life.build(group, 2, ref); stage = 2;
        } else if (stage == 2 && group.status.equals("SETTLED")) {
            if (group.tier != 2) throw new IllegalStateException("Village tier wrong");
            life.build(group, 3, ref); stage = 3;
        } else if (stage == 3 && group.status.equals("SETTLED")) {
            if (group.tier != 3) throw new IllegalStateException("Fortified tier wrong");
            // After the evolution checks the settlement is cancelled, and stage 4 waits for the
            // REMOVED status.
            checkEvolution(life); life.adminCancel(group.id); stage = 4;
        } else if (stage == 4 && group.status.equals("REMOVED")) {
            // Cancelling has to undo every layer: any snapshot position whose state differs fails
            // the run.
            for (Map.Entry<BlockPos, BlockState> e : original.entrySet())
                if (!e.getValue().equals(level.m_8055_(e.getKey())))
                    throw new IllegalStateException("Settlement restoration mismatch at "+e.getKey());
            for (FactionLife.Person p : group.people) if (level.m_8791_(p.id) != null) throw new IllegalStateException("Settlement cleanup leaked NPC");
            ArmedMod.LOG.info("FACTION_SMOKE PASS 3 residents, dormant save/wake, three construction tiers, full reverse-layer restoration");
            return true;
        }
        // Checked after whatever branch ran, including one that just moved to a new stage, so a
        // conflict fails on the same call.
        if (group.status.equals("CONFLICT")) throw new IllegalStateException("Unexpected faction conflict: "+group.diagnostic);
        return false;
    }

    /**
     * Builds all 18 plans (six factions × three tiers) around the origin, so each plan position is
     * directly an offset from the settlement centre.
     */
    private static void verifyPlans(){
        BlockPos center = BlockPos.f_121853_;
        for(String faction : List.of("bandits","organized_crime","cartel","military","elite_military","mercenaries"))
            for(int tier=1; tier<=3; tier++){
                Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
                SettlementPlans.populate(plan, center, tier, faction);
                // Offsets must stay within ±22 on x and z and between TerrainSite.BOTTOM and TOP
                // on y.
                if(plan.keySet().stream().anyMatch(pos -> Math.abs(pos.m_123341_())>22 || Math.abs(pos.m_123343_())>22 || pos.m_123342_()<TerrainSite.BOTTOM || pos.m_123342_()>TerrainSite.TOP))
                    throw new IllegalStateException("Settlement escaped journal footprint");
                // Templates may only contain plain block states; any state that carries a block
                // entity fails the check.
                if(plan.values().stream().anyMatch(state -> state.m_155947_()))
                    throw new IllegalStateException("Unexpected settlement template block entity");
                // Structural sample: entry is clear, roof/trim blocks exist, the raid marker survives,
                // and the physical Tier 3 tower remains reachable from the ground.
                if(!plan.get(center.m_7918_(-8,0,-8)).m_60795_() || !plan.get(center.m_7918_(-8,1,-8)).m_60795_())
                    throw new IllegalStateException("Blocked hut entrance");
                if(!(plan.get(center.m_7918_(-10,3,-8)).m_60734_() instanceof StairBlock))
                    throw new IllegalStateException("Missing pitched roof");
                // Only tier 3 is checked for the tower: a ladder at (-15,3,-15) and a block next
                // to it at (-16,3,-15) that passes the state test.
                if(tier==3 && (!plan.get(center.m_7918_(-15,3,-15)).m_60713_(Blocks.f_50155_) || !plan.get(center.m_7918_(-16,3,-15)).m_280296_()))
                    throw new IllegalStateException("Unsupported tower ladder");
                if(!plan.get(center.m_7918_(0,0,3)).m_60713_(Blocks.f_50074_))
                    throw new IllegalStateException("Lost raid marker");
            }
        ArmedMod.LOG.info("FACTION_PLAN_PASS six faction styles, all three tiers, accessible entrances, roofs and original journal bounds");
    }

    /**
     * Uses the settlement debug commands through SettlementEvolution.debug and checks pause,
     * offline catch-up, chest deposits with crash recovery, and JSON persistence.
     */
    private static void checkEvolution(FactionLife life) throws Exception {
        group.evolution.surveyed=true;
        SettlementEvolution evolution = life.evolution;
        // Each of the fifteen subcommand names must exist under gzmission admin settlement.
        CommandNode<CommandSourceStack> command = ArmedMod.service.server.m_129892_().m_82094_().getRoot()
                .getChild("gzmission").getChild("admin").getChild("settlement");
        for(String name: new String[]{"list","status","start","search","survey","gather","build","storage","grow","skip","pause","resume","step","speed","offline"})
            if(command.getChild(name)==null) throw new IllegalStateException("Missing settlement command "+name);
        evolution.debug(ref, group.id, "pause", 1);
        if(life.isAwake(group)||!group.evolution.paused) throw new IllegalStateException("Pause did not sleep group");
        evolution.debug(ref, group.id, "resume", 1); evolution.debug(ref, group.id, "speed", 4);
        // An offline step of 120 must raise timber by at least 1 and at most offlineProductionCap
        // while the group stays asleep.
        int old=group.timber; evolution.debug(ref, group.id, "offline", 120);
        if(life.isAwake(group)||group.timber<=old||group.timber-old>life.options.offlineProductionCap)
            throw new IllegalStateException("Offline progression not bounded/dormant");
        int produced=group.timber;
        // Catching up to the current time right after the offline step must not add the same
        // production again.
        evolution.catchup(group, System.currentTimeMillis());
        if(group.timber!=produced) throw new IllegalStateException("Offline production replayed");
        evolution.debug(ref, group.id, "status", 1); evolution.debug(ref, group.id, "storage", 1);
        evolution.debug(ref, group.id, "step", 1);
        // The storage position is held packed as a long and is decoded here to find the cache
        // block entity.
        BlockEntity be=level.m_7702_(BlockPos.m_122022_(group.storage.pos));
        if(!(be instanceof Container inv)||inv.m_7983_()) throw new IllegalStateException("Cache did not store actual items");
        // GZDeposit is a counter kept in the block entity's persistent data. Its value after the
        // step is the reference for the replay checks.
        int seq=be.getPersistentData().m_128451_("GZDeposit");
        LinkedHashMap<String,Integer> cargo=new LinkedHashMap<>(group.cargo);
        // With the cargo emptied, a flush has nothing new to deposit, so the counter must stay the
        // same.
        group.cargo.clear(); life.cargoStorage.flush(group, ref);
        if(be.getPersistentData().m_128451_("GZDeposit")!=seq) throw new IllegalStateException("Deposit replayed");
        CargoStorage.Deposit transaction=group.storage.deposits.get(0);
        // Simulates a crash after the group recorded a deposit but before the chest held it: the
        // chest is emptied and the counter reset to 0. The next flush has to restore both the
        // items and the counter.
        inv.m_6211_(); be.getPersistentData().m_128405_("GZDeposit", 0); // crash before model commit
        life.cargoStorage.flush(group, ref);
        if(inv.m_7983_()||be.getPersistentData().m_128451_("GZDeposit")!=seq)
            throw new IllegalStateException("Deposit recovery failed");
        // Puts the cargo back and empties the chest again, marking the block entity changed,
        // before saving.
        group.cargo.putAll(cargo); inv.m_6211_(); be.m_6596_();
        life.save();
        // A JSON round trip of the group must keep speed 4 and at least one recorded deposit.
        FactionLife.Group saved=ArmedMod.JSON.fromJson(ArmedMod.JSON.toJson(group), FactionLife.Group.class);
        if(saved.evolution.speed!=4||saved.storage.deposits.isEmpty())
            throw new IllegalStateException("Progress/storage persistence failed");
        ArmedMod.LOG.info("EVOLUTION_SMOKE PASS pause/resume, bounded offline catch-up/no replay, actual chest deposit and crash replay, persisted state, all debug commands registered");
    }

    /**
     * Wakes the group and drives its first resident through three routines. For each one it sets a
     * time value, moves the worker to a spot relative to home, calls idle once, then checks the
     * gathered counter and the action code. At the end it restores the saved time and puts the
     * group to sleep.
     */
    private static void checkWork(FactionLife life) throws Exception {
        long old=level.m_46468_(); life.wake(group);
        ArmedNPC worker=(ArmedNPC)level.m_8791_(group.people.get(0).id);
        BlockPos h=BlockPos.m_122022_(group.home);
        // Timber uses time 2500 at home (-11, +8) and expects action 4 with at least 4 timber.
        life.behavior(ref, worker, "timber"); level.m_8615_(2500);
        worker.m_7678_(h.m_123341_()-11,h.m_123342_(),h.m_123343_()+8,0,0); life.idle(worker);
        if(group.timber<4||worker.action()!=4) throw new IllegalStateException("Timber routine did not gather");
        // Mining uses time 5500 at home (+11, 0) and expects action 7 with at least 3 stone.
        life.behavior(ref, worker, "mine"); level.m_8615_(5500);
        worker.m_7678_(h.m_123341_()+11,h.m_123342_(),h.m_123343_(),0,0); life.idle(worker);
        if(group.stone<3||worker.action()!=7) throw new IllegalStateException("Mining routine did not gather");
        // Building uses time 8500 at home (-4, +8) and expects action 8 with construction at
        // exactly 1.
        life.behavior(ref, worker, "build"); level.m_8615_(8500);
        worker.m_7678_(h.m_123341_()-4,h.m_123342_(),h.m_123343_()+8,0,0); life.idle(worker);
        if(group.construction!=1||worker.action()!=8) throw new IllegalStateException("Construction routine did not build");
        // Clearing the life action must leave a TaCZ gun in the main hand again.
        worker.lifeAction(0);
        if(!(worker.m_21205_().m_41720_() instanceof IGun)) throw new IllegalStateException("Work tool did not restore TaCZ gun");
        level.m_8615_(old); life.sleep(group);
        ArmedMod.LOG.info("FACTION_WORK PASS timber, stone, construction, gun restoration");
    }
}
