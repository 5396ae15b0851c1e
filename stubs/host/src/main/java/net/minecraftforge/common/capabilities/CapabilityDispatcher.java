// Stand-in for Forge's CapabilityDispatcher: the capabilities attached to one object, asked in attach order.
package net.minecraftforge.common.capabilities;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public final class CapabilityDispatcher implements ICapabilityProvider {
    private final Map<ResourceLocation, ICapabilityProvider> caps;
    private final List<Runnable> listeners;
    private CapabilityDispatcher(Map<ResourceLocation, ICapabilityProvider> caps, List<Runnable> listeners) { this.caps = caps; this.listeners = listeners; }

    /** Posts AttachCapabilitiesEvent<B> for owner on the Forge bus and keeps what the listeners attached. */
    public static <B> CapabilityDispatcher gather(Class<B> type, B owner) {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(type, owner);
        MinecraftForge.EVENT_BUS.post(event);
        return new CapabilityDispatcher(event.getCapabilities(), event.getListeners());
    }
    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        for (ICapabilityProvider p : caps.values()) { LazyOptional<T> r = p.getCapability(cap, side); if (r.isPresent()) return r; }
        return LazyOptional.empty();
    }
    /** The saved data of each serializable capability under its id (Forge writes it as the owner's ForgeCaps). */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        caps.forEach((id, p) -> { if (p instanceof INBTSerializable<?> s) tag.m_128365_(id.toString(), s.serializeNBT()); });
        return tag;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeNBT(CompoundTag tag) { caps.forEach((id, p) -> { if (p instanceof INBTSerializable s && tag.m_128441_(id.toString())) s.deserializeNBT(tag.m_128469_(id.toString())); }); }
    /** Runs the listeners the attachers added (their LazyOptionals become empty). */
    public void invalidate() { listeners.forEach(Runnable::run); }
}
