// Stand-in for Minecraft's NumericTag (net.minecraft.nbt): base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected final Number value;

    protected NumericTag(Number value) { this.value = value; }
    /**
     * For a DoubleTag holding -1.5 this gives -1 by truncation, while Minecraft's DoubleTag floors
     * it to -2.
     */
    public long m_7046_() { return value.longValue(); }
    public int m_7047_() { return value.intValue(); }
    public byte m_7063_() { return value.byteValue(); }
    public double m_7061_() { return value.doubleValue(); }
    public float m_7057_() { return value.floatValue(); }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return this == o || o != null && o.getClass() == getClass() && ((NumericTag) o).value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
