// Stand-in for Forge's CapabilityDispatcher: the capabilities attached to one object, asked in attach order.
package net.minecraftforge.common.capabilities;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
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
    /** Runs the listeners the attachers added (their LazyOptionals become empty). */
    public void invalidate() { listeners.forEach(Runnable::run); }
}
