// Stand-in for Forge's eventbus EventBus: listeners kept in priority order and called in the posting thread.
package net.minecraftforge.eventbus;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.*;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Type generic, Consumer<Event> call) {}
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Registering the same target twice adds its methods twice here, so they run twice per post;
     * Forge ignores a target it already holds.
     */
    @Override public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent a = m.getAnnotation(SubscribeEvent.class);
            if (a == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation but does not take one Event argument");
            // A listener for AttachCapabilitiesEvent<LevelChunk> only gets events whose generic type is LevelChunk.
            Type generic = m.getGenericParameterTypes()[0] instanceof ParameterizedType p && !(p.getActualTypeArguments()[0] instanceof WildcardType) ? p.getActualTypeArguments()[0] : null;
            m.setAccessible(true);
            Object owner = statics ? null : target;
            add(new Listener(a.priority(), a.receiveCanceled(), m.getParameterTypes()[0], generic, e -> invoke(m, owner, e)));
        }
    }

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, (Class<T>) eventType(consumer), consumer); }

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        // No generic filter is set and generic event types are not refused, so such a listener
        // gets every generic type; Forge rejects generic events here.
        add(new Listener(priority, receiveCanceled, eventType, null, (Consumer<Event>) consumer));
    }

    @Override public boolean post(Event event) {
        for (Listener l : listeners)
            if (l.type.isInstance(event) && (l.generic == null || event instanceof GenericEvent<?> g && l.generic.equals(g.getGenericType()))
                    && (!event.isCanceled() || l.receiveCanceled)) l.call.accept(event);
        return event.isCanceled();
    }

    private void add(Listener l) {
        int i = 0; while (i < listeners.size() && listeners.get(i).priority.ordinal() <= l.priority.ordinal()) i++;
        listeners.add(i, l);
    }

    private static void invoke(Method m, Object owner, Event e) {
        try { m.invoke(owner, e); }
        catch (InvocationTargetException x) { if (x.getCause() instanceof RuntimeException r) throw r; if (x.getCause() instanceof Error r) throw r; throw new RuntimeException(x.getCause()); }
        catch (IllegalAccessException x) { throw new IllegalStateException(x); }
    }

    // A lambda keeps no generic type, so the event type comes from the method it stands for: the one method of the class
    // that wrote the lambda (or method reference) taking a single Event and not itself an @SubscribeEvent method.
    private static Class<?> eventType(Consumer<?> consumer) {
        // Forge finds the type from the lambda itself, not from the methods of the class that
        // wrote it.
        for (Type t : consumer.getClass().getGenericInterfaces())
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class && p.getActualTypeArguments()[0] instanceof Class<?> c) return c;
        String name = consumer.getClass().getName(); int cut = name.indexOf("$$Lambda");
        if (cut < 0) throw new IllegalArgumentException("Cannot tell the event type of listener " + name);
        Class<?> owner;
        try { owner = Class.forName(name.substring(0, cut), false, consumer.getClass().getClassLoader()); } catch (ClassNotFoundException x) { throw new IllegalArgumentException(x); }
        Set<Class<?>> types = new HashSet<>();
        for (Method m : owner.getDeclaredMethods())
            if (m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0]) && !m.isAnnotationPresent(SubscribeEvent.class)) types.add(m.getParameterTypes()[0]);
        if (types.size() != 1) throw new IllegalArgumentException("Cannot tell the event type of a listener from " + owner.getName() + " among " + types + "; pass the type");
        return types.iterator().next();
    }
}
