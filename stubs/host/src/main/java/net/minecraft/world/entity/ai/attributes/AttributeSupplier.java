// Stand-in for Minecraft's AttributeSupplier (net.minecraft.world.entity.ai.attributes): the base attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }

    public static Builder m_22244_() { return new Builder(); }

    /** Plumbing: a fresh, independent instance of each attribute for one entity. */
    public Map<Attribute, AttributeInstance> instances() {
        Map<Attribute, AttributeInstance> out = new HashMap<>();
        values.forEach((a, v) -> out.put(a, new AttributeInstance(a, v)));
        return out;
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();
        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }
        public Builder m_22268_(Attribute attribute, double base) { values.put(attribute, base); return this; }
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
