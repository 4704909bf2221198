/*
 * Reads the shared holder on every call, so writes made after construction are seen.
 */
package unnamed;

public final class LazyFieldGetter extends Lambda implements Supplier {
    public final BooleanHolder state;

    public LazyFieldGetter(final BooleanHolder state) {
        super(0);
        this.state = state;
    }

    @Override
    public final Object getValue() {
        return state.value;
    }
}
