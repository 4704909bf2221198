package unnamed;

public final class IdentityMapper extends eou<Object> implements Transform<Object, Object> {

    /**
     * Shared single-argument instance; apply returns its argument unchanged.
     */
    public static final IdentityMapper IDENTITY = new IdentityMapper(1);

    public IdentityMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object apply(Object x) {
        return x;
    }
}
