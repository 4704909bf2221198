/*
 * Subclass of eou whose ڪ() returns the wrapped BooleanHolder's current value, read fresh on each
 * call.
 */
package unnamed;

public final class WrappedValueSupplier extends eou implements m {
    public final BooleanHolder source;

    public WrappedValueSupplier(BooleanHolder bigInteger) {
        super(0);
        source = bigInteger;
    }

    @Override
    public final Object ڪ() {
        return source.value;
    }
}
