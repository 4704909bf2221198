/*
 * A coroutine body with no suspension point that reports a null location to the stored callback
 * and finishes with Unit.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

@DebugMetadata(c = "com.lorsaza.gphone.ap.loc.PlayLocationClient$GetLastKnownLocation$4", f = "PlayLocationClient.kt", l = {}, m = "invokeSuspend")
public final class LastKnownLocationContinuation extends SuspendLambda implements Function2 {
    
    public final PlayLocationClient.LocationCallback listener;
    
    public LastKnownLocationContinuation(final PlayLocationClient.LocationCallback listener, final Continuation<? super LastKnownLocationContinuation> cont) {
        super(2, (Continuation) cont);
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invocation builds a fresh instance through create, carrying the same listener, and
        // runs it at once.
        return (((LastKnownLocationContinuation) (Object) create((CoroutineScope) scope, (Continuation) completion))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // Rethrows when the value it resumes with is a failure, so the listener is not called in
        // that case.
        ResultKt.throwOnFailure(result);
        listener.onLocation(null);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(final Object value, final Continuation<?> completion) {
        // The first argument is ignored; only the listener and the new completion are carried
        // over.
        return (Continuation<Unit>) (Continuation) (new LastKnownLocationContinuation(listener, (Continuation) completion));
    }
}
