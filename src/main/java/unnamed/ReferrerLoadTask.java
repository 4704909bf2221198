/*
 * A suspend-lambda state machine. invoke makes a fresh copy through create and runs its first
 * step, which starts ReferrerInitCoroutine with $app. label records where a suspended run resumes.
 */
package unnamed;

import android.content.Context;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Background block that BaseApp launches in the main process: runs the campaign referrer init
 * for the application context and finishes when it returns.
 */
public final class ReferrerLoadTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final Context $app;
    public int label;

    public ReferrerLoadTask(Context context, Continuation<? super ReferrerLoadTask> continuation) {
        super(2, (Continuation) continuation);
        this.$app = context;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(obj);
                // label is set to 1 before the call, so when the init suspends and is later
                // resumed, invokeSuspend goes to case 1 instead of starting the init again.
                label = 1;
                Object result = new ReferrerInitCoroutine($app).invoke(this);
                // A suspension marker goes straight back to the caller; any other value means the
                // init finished without suspending.
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each launch gets a new instance with label 0 and the same context.
        return (Continuation<Unit>) (Continuation) new ReferrerLoadTask($app, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((ReferrerLoadTask) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
