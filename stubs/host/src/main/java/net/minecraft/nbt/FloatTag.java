// Stand-in for Minecraft's FloatTag (net.minecraft.nbt): a float NBT value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float v) { super(v); }
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    @Override public byte m_7060_() { return 5; }
    @Override public String toString() { return value + "f"; }
}
