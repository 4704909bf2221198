/*
 * Kotlin no-argument function that returns the BaseApp instance; EMPTY_INSTANCE is a shared
 * arity-zero copy callers can reuse.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContextSupplier extends Lambda implements Function0 {

    public static final ContextSupplier EMPTY_INSTANCE = new ContextSupplier(0);

    public ContextSupplier(int arity) {
        super(arity);
    }

    @Override
    public Object invoke() {
        return BaseApp.getInstance();
    }
}
