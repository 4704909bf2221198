package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IdentityMapper extends Lambda<Object> implements Transform<Object, Object>, Function1<Object, Object> {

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

    /** The form in which Kotlin callers such as DistinctFlow run it. */
    @Override
    public final Object invoke(Object x) {
        return apply(x);
    }
}
