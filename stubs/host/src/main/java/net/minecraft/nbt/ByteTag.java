// Stand-in for Minecraft's ByteTag (net.minecraft.nbt): a byte NBT value.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    public static final ByteTag f_128259_ = new ByteTag((byte) 0), f_128260_ = new ByteTag((byte) 1);
    public static ByteTag m_128273_(boolean b) { return b ? f_128260_ : f_128259_; }
    private ByteTag(byte v) { super(v); }
    /**
     * This makes a new instance on each call; vanilla returns a cached one.
     */
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
    @Override public byte m_7060_() { return 1; }
    @Override public String toString() { return value + "b"; }
}
