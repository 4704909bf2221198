/*
 * Zero-arity supplier whose getValue reads the holder's value field afresh on each call.
 */
package unnamed;

public final class PropertyLambda extends Lambda implements Supplier {
    public final BooleanHolder owner;

    @Override
    public final Object getValue() {
        return this.owner.value;
    }

    public PropertyLambda(BooleanHolder owner) {
        super(0);
        this.owner = owner;
    }
}
