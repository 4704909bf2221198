/*
 * Runs as a coroutine state machine. With label 0 it starts the block once. A later resume, with
 * label 1, only checks the result it was resumed with. Every path ends in finish, and cancellation
 * is rethrown after it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.util.Log;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Body launched by BroadcastGoAsync: runs the block in the scope, logs a failure under the
 * receiver's name, then cancels the scope and finishes the broadcast's PendingResult.
 */
public final class GoAsyncTask extends SuspendLambdaBase implements Function2 {
    public final String name;
    public final Function2 block;
    public final CoroutineScope scope;
    public final BroadcastReceiver.PendingResult pendingResult;
    /**
     * It is 0 before the block runs and 1 once it has started.
     */
    public int label;

    public GoAsyncTask(String name, Function2 block, CoroutineScope scope, BroadcastReceiver.PendingResult pendingResult, Continuation<? super GoAsyncTask> continuation) {
        super(2, (Continuation) continuation);
        this.name = name;
        this.block = block;
        this.scope = scope;
        this.pendingResult = pendingResult;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create makes a fresh copy, so every launch has its own label.
        return ((GoAsyncTask) create(obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            if (label == 0) {
                // The label is set before the call, so a resume after suspension takes the else
                // branch instead of running the block twice.
                label = 1;
                if (block.invoke(scope, this) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    // When the block suspends, finish waits until this continuation is resumed.
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
            } else {
                // A failure delivered on resume is thrown here so that the catch below logs it.
                ResultUtils.throwIfError(obj);
            }
        } catch (java.util.concurrent.CancellationException e) {
            // Cancellation still ends the broadcast, but it is rethrown so the coroutine ends as
            // cancelled rather than logged.
            finish();
            throw e;
        } catch (Throwable t) {
            // Other failures are logged and swallowed, so the finish below still runs.
            Log.e(name, "goAsync", t);
        }
        finish();
        return UnitValue.INSTANCE;
    }

    private void finish() {
        CoroutineScopeKt.cancel(scope, null);
        pendingResult.finish();
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GoAsyncTask(name, block, scope, pendingResult, continuation);
    }
}
