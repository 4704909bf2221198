package unnamed;

/**
 * Base of the app's Kotlin-style lambda classes: kotlin.jvm.internal.Lambda with the result type
 * left open, so that Java and Kotlin subclasses name it without type arguments.
 */
public abstract class Lambda extends kotlin.jvm.internal.Lambda<Object> {
    public Lambda(int arity) {
        super(arity);
    }
}
