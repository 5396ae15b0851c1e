// Stand-in for Minecraft's NonNullList (net.minecraft.core): a fixed-size list refusing nulls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Only the fixed-size form exists here; vanilla's NonNullList.create() also gives a growable list.
 */
public class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;

    private NonNullList(Object[] items) { this.items = items; }
    public static <E> NonNullList<E> m_122780_(int size, E fill) { Object[] a = new Object[size]; Arrays.fill(a, Objects.requireNonNull(fill)); return new NonNullList<>(a); }
    @SuppressWarnings("unchecked") @Override public E get(int i) { return (E) items[i]; }
    @Override public E set(int i, E e) { E old = get(i); items[i] = Objects.requireNonNull(e); return old; }
    @Override public int size() { return items.length; }
}
