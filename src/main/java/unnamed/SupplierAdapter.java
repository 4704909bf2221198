/*
 * One-argument function that ignores its input and returns the wrapped supplier's current value on
 * each call.
 */
package unnamed;

public final class SupplierAdapter extends Lambda implements Transform<Object, Object> {
    public final Supplier<Object> supplier;

    public SupplierAdapter(Supplier<Object> func) {
        super(1);
        supplier = func;
    }

    @Override
    public Object apply(Object o) {
        return supplier.getValue();
    }
}
