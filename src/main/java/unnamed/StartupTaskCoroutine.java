package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The startup step CoreApp launches on the background context in the main process, after the
 * licence check. The tree holds no work of its own for it (no caller or sibling tells what it
 * did), so it runs and completes at once.
 */
public final class StartupTaskCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final CoreApp app;

    public StartupTaskCoroutine(CoreApp app, Continuation<?> continuation) {
        super(2, (Continuation) continuation);
        this.app = app;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new StartupTaskCoroutine(app, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((StartupTaskCoroutine) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
