// Stand-in for Minecraft's Tag (net.minecraft.nbt): an NBT value; toString() gives its SNBT text.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();
    Tag m_6426_();
    /** SNBT text, except a StringTag gives its plain string. */
    default String m_7916_() { return toString(); }
}
