// Stand-in for Forge's eventbus Event: the base of every event, cancelable when annotated @Cancelable.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;
    public boolean isCancelable() { for (Class<?> c = getClass(); c != Event.class; c = c.getSuperclass()) if (c.isAnnotationPresent(Cancelable.class)) return true; return false; }
    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getCanonicalName());
        canceled = cancel;
    }
}
