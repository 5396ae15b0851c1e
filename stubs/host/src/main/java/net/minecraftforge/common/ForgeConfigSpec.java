// Stand-in for Forge's ForgeConfigSpec: typed config values with defaults and ranges, read from a TOML file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraftforge.fml.config.IConfigSpec;

/**
 * Correction happens inside acceptConfig on the config object only; Forge's spec also logs it and
 * saves the file.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    @Override public void acceptConfig(CommentedConfig data) {
        for (ConfigValue<?> v : values) {
            Object raw = data.get(v.path);
            // A missing, mistyped or out-of-range value is replaced by the default, whereas Forge
            // clamps an out-of-range number to the nearest bound.
            if (raw == null || !v.valid.test(raw)) data.set(v.path, v.defaultValue);
            if (v.comment != null) data.setComment(v.path, v.comment);
            v.loaded = v.convert(data.get(v.path));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment;
        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { path.remove(path.size() - 1); return this; }
        public <T> ConfigValue<T> define(String name, T defaultValue) { return add(new ConfigValue<>(name, defaultValue, o -> defaultValue.getClass().isInstance(o))); }
        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(name, defaultValue)); }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(name, defaultValue, min, max)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(new DoubleValue(name, defaultValue, min, max)); }
        private <V extends ConfigValue<?>> V add(V v) {
            List<String> p = new ArrayList<>(path); p.add(v.name); v.path = p; v.comment = comment; comment = null;
            values.add(v); return v;
        }
        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values)); }
    }

    public static class ConfigValue<T> {
        final String name; final T defaultValue; final Predicate<Object> valid;
        List<String> path; String comment; Object loaded;
        ConfigValue(String name, T defaultValue, Predicate<Object> valid) { this.name = name; this.defaultValue = defaultValue; this.valid = valid; }
        Object convert(Object raw) { return raw; }
        @SuppressWarnings("unchecked") public T get() {
            if (loaded == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return (T) loaded;
        }
    }
    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) { super(name, defaultValue, o -> o instanceof Boolean); }
    }
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String name, int defaultValue, int min, int max) { super(name, defaultValue, o -> o instanceof Number n && n.doubleValue() == n.intValue() && n.intValue() >= min && n.intValue() <= max); }
        @Override Object convert(Object raw) { return ((Number) raw).intValue(); }
    }
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String name, double defaultValue, double min, double max) { super(name, defaultValue, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max); }
        @Override Object convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
