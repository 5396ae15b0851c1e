// Stand-in for Minecraft's Attribute (net.minecraft.world.entity.ai.attributes): a named numeric entity trait with a default and a range.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String id;
    private final double defaultValue, min, max;

    public Attribute(String id, double defaultValue, double min, double max) { this.id = id; this.defaultValue = defaultValue; this.min = min; this.max = max; }

    public double m_22082_() { return defaultValue; }
    public double m_6740_(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }
    public String m_22087_() { return id; }
}
