/*
 * Each getValue call reads the holder's current value, not a copy taken when the supplier was
 * built.
 */
package unnamed;

public final class FlagValueSupplier extends Lambda implements Supplier {
    public final BooleanHolder provider;

    public FlagValueSupplier(BooleanHolder booleanHolder) {
        super(0);
        this.provider = booleanHolder;
    }

    @Override
    public final Object getValue() {
        return this.provider.value;
    }
}
