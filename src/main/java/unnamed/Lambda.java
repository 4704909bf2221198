package unnamed;

/**
 * Base of the app's Kotlin-style lambda classes: kotlin.jvm.internal.Lambda named raw, so that
 * subclasses name it without type arguments beside a raw function interface.
 */
public abstract class Lambda extends kotlin.jvm.internal.Lambda {
    public Lambda(int arity) {
        super(arity);
    }
}
