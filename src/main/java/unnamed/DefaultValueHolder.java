/*
 * Zero-arity supplier singleton whose getValue always returns the shared UnitValue instance.
 */
package unnamed;

public final class DefaultValueHolder extends LambdaBase implements Supplier {
    public static final DefaultValueHolder INSTANCE = new DefaultValueHolder(0);

    public DefaultValueHolder(int arity) {
        super(arity);
    }

    @Override
    public Object getValue() {
        return UnitValue.INSTANCE;
    }
}
