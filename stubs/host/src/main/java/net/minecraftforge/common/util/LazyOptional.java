// Stand-in for Forge's LazyOptional: a capability value resolved on first use that can be invalidated.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private NonNullSupplier<T> supplier;
    private T value;
    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }
    @SuppressWarnings("unchecked") public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }
    @SuppressWarnings("unchecked") public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    private T get() {
        if (supplier == null) return null;
        // A supplier that gives null throws here, whereas Forge logs a warning and treats the
        // value as empty.
        if (value == null && (value = supplier.get()) == null) throw new IllegalStateException("Supplier should not return null value");
        return value;
    }
    /**
     * Only checks for invalidation, without calling the supplier; Forge resolves the supplier
     * here.
     */
    public boolean isPresent() { return supplier != null; }
    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> mapper) { T v = get(); return v == null ? empty() : LazyOptional.of(() -> mapper.apply(v)); }
    public T orElse(T other) { T v = get(); return v != null ? v : other; }
    public <X extends Throwable> T orElseThrow(NonNullSupplier<? extends X> exception) throws X { T v = get(); if (v == null) throw exception.get(); return v; }
    public void invalidate() { supplier = null; value = null; }
}
