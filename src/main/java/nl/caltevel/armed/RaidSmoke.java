/*
 * Smoke test that builds a temporary settled mercenary camp with one defender and a two-half door,
 * then checks raid entry and protection. It first checks camp protection through FactionLife as
 * the person dies and the group status changes. It then checks area protection through
 * MissionService as a registered roadblock mission moves through its phases. Last, it checks that
 * a WorldJournal step can restore a conflicting cell after the door state changes. Any failed
 * check throws out of verify, and the finally blocks unregister the group and mission and put back
 * the saved blocks.
 */
package nl.caltevel.armed;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import nl.caltevel.armed.core.Contracts;

/**
 * Holds only the static smoke check, which uses the shared FactionLife and MissionService from
 * ArmedMod.
 */
final class RaidSmoke {
    /**
     * Needs ArmedMod.life and ArmedMod.service to be set already. The first failed requirement
     * stops the run with its message, so the log line at the end only appears when every check
     * passes.
     */
    static void verify(ServerLevel level) throws Exception {
        FactionLife life=ArmedMod.life; MissionService service=ArmedMod.service;
        BlockPos home=new BlockPos(0,210,0), door=home.m_7918_(0,0,3);
        level.m_46745_(door);
        // Saves both door positions before they are overwritten, so the outer finally can put them
        // back whether the checks pass or throw.
        BlockState old=level.m_8055_(door), upper=level.m_8055_(door.m_7494_());
        FactionLife.Group group=new FactionLife.Group();
        group.home=home.m_121878_(); group.faction="mercenaries"; group.world=level.m_46472_().m_135782_().toString();
        group.tier=1; group.compactCamp=true; group.status="SETTLED";
        FactionLife.Person person=new FactionLife.Person(); group.people.add(person);
        // Registers the group in both the group map and the index, so entrance and protects can
        // find it by position.
        life.data.groups.put(group.id,group); life.index(group);
        level.m_7731_(door,Blocks.f_50484_.m_49966_(),2);
        // Places the upper half separately so the entrance check covers a click on either half.
        level.m_7731_(door.m_7494_(),Blocks.f_50484_.m_49966_().m_61124_(DoorBlock.f_52730_,DoubleBlockHalf.UPPER),2);
        try {
            require(life.entrance(level,group,door)&&life.entrance(level,group,door.m_7494_()),"Both door halves must open raid UI");
            require(life.protects(level,home),"Living camp must remain protected");
            // Reuses the same group, so each status check depends on the one before: from here the
            // only person stays dead.
            person.dead=true; require(!life.protects(level,home),"Defeated defenders must release building");
            // CLEANUP must protect even with every defender dead, but CONFLICT and REMOVED must
            // not.
            group.status="CLEANUP"; require(life.protects(level,home),"In-flight restoration must stay protected");
            group.status="CONFLICT"; require(!life.protects(level,home),"Retained conflict must not lock entire camp");
            group.status="REMOVED"; require(!life.protects(level,home),"Removed camp protection leaked");
            Contracts.Mission mission=new Contracts.Mission(new Contracts.Party(UUID.randomUUID()),"roadblock",group.world,0L);
            // The mission is placed at the camp's home coordinates, so service.at is queried at
            // the same spot.
            mission.x=0; mission.y=210; mission.z=0; mission.phase=Contracts.Phase.ACTIVE; service.state.register(mission);
            try {
                require(service.at(level,home)==mission,"Active mission missing protection");
                mission.phase=Contracts.Phase.CLEANUP; require(service.at(level,home)==mission,"Cleanup must protect writes");
                mission.phase=Contracts.Phase.CONFLICT; require(service.at(level,home)==null,"Conflict retained area lock");
                mission.phase=Contracts.Phase.COMPLETE; mission.auditRequired=true;
                require(service.at(level,home)==null,"Completed journal audit locks area");
            } finally { service.state.missions.remove(mission.id); }
            WorldJournal journal=new WorldJournal(); journal.mission=UUID.randomUUID(); journal.dimension=group.world;
            BlockState closed=level.m_8055_(door);
            // The cell for the door position is built from the door state read after placement,
            // and that position is also marked as a conflict.
            journal.cells.add(new WorldJournal.Cell(door,WorldJournal.state(Blocks.f_50016_.m_49966_()),WorldJournal.state(closed),null));
            journal.conflicts.add(door.m_121878_());
            level.m_7731_(door,closed.m_61124_(DoorBlock.f_52727_,true),2);
            // Changes one property of the placed door and then expects one step to succeed and
            // leave no conflicts.
            require(journal.step(level,true,8)&&journal.conflicts.isEmpty(),"Open door cannot restore");
        } finally { life.data.groups.remove(group.id); level.m_7731_(door,old,2); level.m_7731_(door.m_7494_(),upper,2); }
        ArmedMod.LOG.info("RAID_SMOKE PASS lower/upper door, alive/dead camp protection, cleanup/conflict/completed release, open-door restoration");
    }
    /**
     * Fails by throwing IllegalStateException, which the finally blocks above still handle.
     */
    private static void require(boolean condition,String why){if(!condition)throw new IllegalStateException(why);}
}
