/*
 * Adapts getValue to Kotlin's Function0, so calling invoke returns getValue's result.
 */
package unnamed;

public interface Supplier<R> extends ResultCallback2<R>, kotlin.jvm.functions.Function0 {
    R getValue();

    @Override
    default Object invoke() {
        return getValue();
    }
}
