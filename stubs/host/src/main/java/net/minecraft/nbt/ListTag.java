// Stand-in for Minecraft's ListTag (net.minecraft.nbt): a list of NBT values of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override public byte m_7060_() { return 9; }
    public int m_7264_() { return type; }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { check(t); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
    @Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = 0; return t; }
    private void check(Tag t) {
        if (t.m_7060_() == 0) throw new UnsupportedOperationException("Trying to add an end tag to a list");
        if (type == 0) type = t.m_7060_();
        else if (type != t.m_7060_()) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
    }
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public double m_128772_(int i) { return i >= 0 && i < size() && get(i) instanceof DoubleTag n ? n.m_7061_() : 0; }
    public float m_128775_(int i) { return i >= 0 && i < size() && get(i) instanceof FloatTag n ? n.m_7057_() : 0; }
    @Override public ListTag m_6426_() { ListTag c = new ListTag(); for (Tag t : list) c.add(t.m_6426_()); return c; }
    @Override public String toString() { StringBuilder b = new StringBuilder("["); for (int i = 0; i < size(); i++) b.append(i > 0 ? "," : "").append(get(i)); return b.append(']').toString(); }
    @Override public boolean equals(Object o) { return this == o || o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
