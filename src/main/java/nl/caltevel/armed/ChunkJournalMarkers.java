/*
 * Chunk capability that keeps a true/false flag per mission UUID in a CompoundTag. The flag is
 * saved and loaded with the chunk.
 */
package nl.caltevel.armed;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Persistent per-chunk record of which missions have been restored in that chunk. */
public final class ChunkJournalMarkers {
    /**
     * The capability handle is filled in by Forge once ChunkJournalMarkers is registered as a
     * capability type.
     */
    public static final Capability<ChunkJournalMarkers> CAP=CapabilityManager.get(new CapabilityToken<>(){});
    private CompoundTag states=new CompoundTag();
    /**
     * Returns false when the chunk has no capability or has no entry for the mission.
     */
    public static boolean restored(LevelChunk chunk,UUID missionId){return chunk.getCapability(CAP).map(m->m.states.m_128471_(missionId.toString())).orElse(false);}
    /**
     * Unlike the reader, this throws when the capability is absent. It then marks the chunk so the
     * changed flag is saved.
     */
    public static void restored(LevelChunk chunk,UUID missionId,boolean value){chunk.getCapability(CAP).orElseThrow(()->new IllegalStateException("Missing chunk journal capability")).states.m_128379_(missionId.toString(),value);chunk.m_8092_(true);}
    /**
     * Each chunk gets its own instance under the caltevel_armed_npcs:journals key. Serialising
     * writes a copy of the tag and loading replaces it with a copy. The LazyOptional is
     * invalidated when the capability's owner is invalidated.
     */
    @SubscribeEvent public void attach(AttachCapabilitiesEvent<LevelChunk> event){ChunkJournalMarkers data=new ChunkJournalMarkers();LazyOptional<ChunkJournalMarkers>opt=LazyOptional.of(()->data);event.addCapability(new ResourceLocation(ArmedMod.ID,"journals"),new ICapabilitySerializable<CompoundTag>(){public <T> LazyOptional<T> getCapability(Capability<T> c,Direction d){return CAP.orEmpty(c,opt);}public CompoundTag serializeNBT(){return data.states.m_6426_();}public void deserializeNBT(CompoundTag t){data.states=t.m_6426_();}});event.addListener(opt::invalidate);}
}
