/*
 * Moves a faction group's cargo counts into a real chest, one item type and at most 64 items per
 * flush call. The first call picks a cache site and creates it. Later calls check that the chest
 * is loaded, unclaimed, still a chest and owned by the group's marker, and any failed check either
 * returns or throws while the cargo stays counted in the group. Each deposit is first written to
 * the group's journal as before and after snapshots of the whole chest, and the group is saved,
 * before the chest is changed. The chest holds a GZDeposit counter, so interrupted deposits can be
 * replayed later.
 */
package nl.caltevel.armed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

import nl.caltevel.armed.integration.BaseProtectionBridge;

/** Moves group cargo into a cache chest through a replayable deposit journal; cargo is kept whenever the chest cannot be verified. */
final class CargoStorage {
    /**
     * Persisted per-group cache state. An empty journal makes flush search for a site; pos is the
     * packed cache position; placed records that finishCache has already run; diagnostic holds the
     * latest status text.
     */
    static final class State{public String journal="";public String diagnostic="No cache yet";public long pos;public boolean placed;public List<Deposit>deposits=new ArrayList<>();}
    /**
     * One journal entry. sequence increases by one for each deposit, and before and after are
     * tag-string snapshots of every chest slot.
     */
    static final class Deposit{public int sequence;public String before;public String after;Deposit(int sequence,String before,String after){this.sequence=sequence;this.before=before;this.after=after;}}
    private final FactionLife life; private final MissionService svc;
    CargoStorage(FactionLife life,MissionService svc){this.life=life;this.svc=svc;}
    /**
     * nbt copies each slot and encodes the copies; encode writes the slot list into a new compound
     * and returns its string form. load parses such a string and overwrites every slot of the
     * container, so a malformed string throws before any slot is written.
     */
    private static String nbt(Container inv){NonNullList<ItemStack>l=NonNullList.m_122780_(inv.m_6643_(),ItemStack.f_41583_);for(int i=0;i<l.size();i++)l.set(i,inv.m_8020_(i).m_41777_());return encode(l);}private static String encode(NonNullList<ItemStack>l){CompoundTag tag=new CompoundTag();ContainerHelper.m_18973_(tag,l);return tag.toString();}private static void load(Container inv,String raw)throws Exception{NonNullList<ItemStack>l=NonNullList.m_122780_(inv.m_6643_(),ItemStack.f_41583_);ContainerHelper.m_18980_(TagParser.m_129359_(raw),l);for(int i=0;i<l.size();i++)inv.m_6836_(i,l.get(i));inv.m_6596_();}
    /**
     * A group with tier below 1, or one whose level cannot be found, returns silently with its
     * cargo unchanged.
     */
    void flush(FactionLife.Group g,ServerPlayer actor)throws Exception{if(g.tier<1)return;ServerLevel level=life.level(g);if(level==null)return;CargoStorage.State st=g.storage;if(st.journal.isEmpty()){BlockPos home=BlockPos.m_122022_(g.home),chosen=null;
        // Site search runs only while the journal is empty. Urban groups try candidates from
        // UrbanSites. Other groups test four corners at (±18, ±18) from home in order. A corner is
        // skipped if it is unloaded, if the two cells it tests are not clear, if the cell below
        // fails its check, if a chest stands horizontally next to it, or if the plugins report the
        // area protected.
        if(g.urban){
            // Try up to eight urban candidates; reject any next to a chest or an unloaded block.
            for(int attempt=0;attempt<8;attempt++){BlockPos p=UrbanSites.cachePosition(level,home,BlockPos.m_122022_(g.urbanExit),attempt);if(p==null)continue;boolean adjacent=false;for(Direction d:Direction.Plane.HORIZONTAL)if(!level.m_46805_(p.m_121945_(d))||level.m_8055_(p.m_121945_(d)).m_60713_(Blocks.f_50087_))adjacent=true;if(!adjacent&&!svc.plugins.protectedArea(actor,level,p.m_7495_(),p.m_7494_(),svc.settings.requireWG)){chosen=p;break;}}
        }else for(int[]o:new int[][]{{18,18},{-18,18},{18,-18},{-18,-18}}){BlockPos p=home.m_7918_(o[0],0,o[1]);if(!level.m_46805_(p)||!level.m_8055_(p).m_60795_()||!level.m_8055_(p.m_7494_()).m_60795_()||!level.m_8055_(p.m_7495_()).m_280296_())continue;boolean adjacentContainer=false;for(Direction d:Direction.Plane.HORIZONTAL)if(level.m_8055_(p.m_121945_(d)).m_60713_(Blocks.f_50087_))adjacentContainer=true;if(adjacentContainer||svc.plugins.protectedArea(actor,level,p.m_7495_(),p.m_7494_(),svc.settings.requireWG))continue;chosen=p;break;}
        // With no acceptable site, this throws and the cargo is kept in the group.
        if(chosen==null)throw new IllegalStateException("No safe cache position; cargo retained");life.createCache(g,chosen);}
        // An unloaded cache is not an error: the call records a diagnostic and returns, so a later
        // flush can retry.
        BlockPos pos=BlockPos.m_122022_(st.pos);if(!level.m_46805_(pos)){st.diagnostic="Cache unloaded; cargo retained";return;}
        if(BaseProtectionBridge.claimed(level,pos))throw new IllegalStateException("Cache is now protected; cargo retained");
        // finishCache runs only once, and placed is saved right away. From then on the block must
        // be a chest whose block entity is a Container, or the call throws instead of writing into
        // someone else's block.
        if(!st.placed){life.finishCache(g);st.placed=true;life.save();}BlockEntity be=level.m_7702_(pos);if(!(be instanceof Container inv)||!level.m_8055_(pos).m_60713_(Blocks.f_50087_))throw new IllegalStateException("Cache missing/replaced; refusing to overwrite property");
        CompoundTag data=be.getPersistentData();String owner=data.m_128461_("GZGroup");
        // A group claims the chest only when it has no marker, the journal is empty and the chest
        // is empty. Any other chest must already carry this group's id, or the call throws.
        if(owner.isEmpty()&&st.deposits.isEmpty()&&inv.m_7983_()){data.m_128359_("GZGroup",g.id.toString());be.m_6596_();}else if(!owner.equals(g.id.toString()))throw new IllegalStateException("Cache ownership marker mismatch; cargo retained");
        // Replays journal entries whose sequence is above the chest's counter. For example, with a
        // counter of 3 and entries 1–6, it applies entries 4, 5 and 6. Each entry applies only if
        // the chest matches its before snapshot exactly, and the counter advances after each one.
        // At most four entries are applied per call; the fifth causes a return so recovery
        // continues on a later flush.
        int version=data.m_128451_("GZDeposit");int replayed=0;for(Deposit d:st.deposits)if(d.sequence>version){if(++replayed>4){st.diagnostic="Recovering deposits in bounded batches";return;}if(!nbt(inv).equals(d.before))throw new IllegalStateException("Cache changed during recovery; deposit journal retained for inspection");load(inv,d.after);version=d.sequence;data.m_128405_("GZDeposit",version);be.m_6596_();}
        // Once the journal holds 256 entries, no new deposit is recorded and the cargo stays in
        // the group.
        if(st.deposits.size()>=256){st.diagnostic="Deposit journal safety cap reached; cargo retained";return;}
        // Iterates over a copy of the cargo entries because the loop writes back into g.cargo.
        // Zero or negative counts are skipped. An unresolvable id is noted in the diagnostic and
        // skipped, so the loop goes on to the next item.
        String unknown=null;for(Map.Entry<String,Integer>e:new ArrayList<>(g.cargo.entrySet())){if(e.getValue()<=0)continue;Item item=ForgeRegistries.ITEMS.getValue(new ResourceLocation(e.getKey()));if(item==null||item==Items.f_41852_){st.diagnostic=unknown="Unknown cargo item "+e.getKey();continue;}
            // The deposit is simulated on copies of the slots; at most 64 items of this type move
            // per call.
            NonNullList<ItemStack>l=NonNullList.m_122780_(inv.m_6643_(),ItemStack.f_41583_);for(int i=0;i<l.size();i++)l.set(i,inv.m_8020_(i).m_41777_());int remaining=Math.min(64,e.getValue());int before=remaining;
            // Empty slots receive new stacks up to the item's own limit, and matching stacks are
            // topped up to their free space. For example, 64 items of a type that stacks to 16
            // with four empty slots fill four stacks of 16.
            for(int slot=0;slot<l.size()&&remaining>0;slot++){ItemStack stack=l.get(slot);if(stack.m_41619_()){int n=Math.min(remaining,item.m_41459_());l.set(slot,new ItemStack(item,n));remaining-=n;}else if(ItemStack.m_150942_(stack,new ItemStack(item))){int n=Math.min(remaining,Math.max(0,stack.m_41741_()-stack.m_41613_()));stack.m_41769_(n);remaining-=n;}}
            // The journal entry, the reduced cargo count and a save come before the chest write.
            // If the process stops between the save and the write, the chest still equals the
            // before snapshot with a lower counter, so the next call replays the entry. Only one
            // item type is stored per call.
            int moved=before-remaining;if(moved==0)continue;Deposit deposit=new Deposit(version+1,nbt(inv),encode(l));st.deposits.add(deposit);g.cargo.put(e.getKey(),e.getValue()-moved);life.save();load(inv,deposit.after);data.m_128405_("GZDeposit",deposit.sequence);be.m_6596_();st.diagnostic="Stored "+moved+" "+e.getKey()+"; deposit="+deposit.sequence;return;}
        // Reached when no item moved. An unknown item takes precedence; otherwise any remaining
        // positive count means no slot could take it.
        st.diagnostic=unknown!=null?unknown:g.cargo.values().stream().anyMatch(v->v>0)?"Chest full; cargo retained":"Cargo stored";
    }
}
