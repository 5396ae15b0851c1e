// Stand-in for Minecraft's GameRules (net.minecraft.world.level): the per-world rule values.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    /**
     * This is the only rule in the stub, and it stays at its default of true, since the stub's
     * values have no setter, unlike vanilla's.
     */
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", () -> new BooleanValue(true));
    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) rules.computeIfAbsent(key, k -> k.initial.get()); }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public static final class Key<T extends Value<T>> {
        private final Supplier<T> initial;

        /** The id is the rule's name in vanilla's /gamerule. */
        Key(String id, Supplier<T> initial) { this.initial = initial; }
    }

    public abstract static class Value<T extends Value<T>> {}

    public static class BooleanValue extends Value<BooleanValue> {
        private final boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean m_46223_() { return value; }
    }
}
