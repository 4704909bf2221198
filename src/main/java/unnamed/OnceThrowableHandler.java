/*
 * Wraps a Throwable callback so that it fires at most once, whether triggered through onCancel or
 * through the generic invoke, which casts its argument and returns Unit.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import kotlin.Unit;

public final class OnceThrowableHandler extends CancelHandler {
    /**
     * The updater finds the field by this exact name string, so renaming the field alone makes
     * class initialization fail.
     */
    public static final AtomicIntegerFieldUpdater INVOKED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(OnceThrowableHandler.class, "_invoked$volatile");
    private volatile int _invoked$volatile;
    public final Callback2<Throwable, Unit> handler;

    public OnceThrowableHandler(Callback2<? super Throwable, Unit> callback2) {
        this.handler = (Callback2<Throwable, Unit>) callback2;
    }

    // The handler runs at most once.
    @Override
    public final void onCancel(Throwable th) {
        if (INVOKED_UPDATER.compareAndSet(this, 0, 1)) {
            this.handler.invoke(th);
        }
    }

    @Override
    public final Object invoke(Object th) {
        onCancel((Throwable) th);
        return Unit.INSTANCE;
    }
}
