/*
 * Runs a Runnable as a coroutine while the broadcast is held open: the receiver's goAsync result,
 * a new coroutine scope and a suspend lambda wrapping the block go together to GoAsyncTask, which
 * DeviceUtils.launch starts in that scope.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.content.BroadcastReceiver;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;

public final class BroadcastGoAsync {
    /**
     * Must be called from within onReceive, because BroadcastReceiver.goAsync is only valid while
     * the receiver is handling its broadcast.
     */
    public static final void goAsync(final BroadcastReceiver broadcastReceiver, Runnable runnable) {
        @DebugMetadata(c = "com.example.app.base.content.blBroadcastReceiverEx$GoAsync$2", f = "blBroadcastReceiverEx.kt", l = {}, m = "invokeSuspend")
        final class RunBlockLambda extends SuspendLambdaBase implements Function2 {
            public final /* synthetic */ Runnable $block;

            public RunBlockLambda(Runnable runnable, Continuation<? super RunBlockLambda> continuation) {
                // The arity 2 matches Function2, whose two arguments invoke receives.
                super(2, (Continuation) continuation);
                this.$block = runnable;
            }

            @Override
            public final Object invoke(Object obj, Object obj2) {
                // Creates a new lambda bound to the given continuation and runs its body directly,
                // with Unit as the incoming result.
                return ((RunBlockLambda) (Object) create(obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
            }

            @Override
            public final Object invokeSuspend(Object obj) {
                ResultUtils.throwIfError(obj);
                this.$block.run();
                return UnitValue.INSTANCE;
            }

            @Override
            public final Continuation create(Object obj, Continuation continuation) {
                // Each coroutine start gets its own instance carrying the same block.
                return new RunBlockLambda(this.$block, (Continuation) continuation);
            }
        }
        RunBlockLambda lambda = new RunBlockLambda(runnable, null);

        final BroadcastReceiver.PendingResult pendingResult = broadcastReceiver.goAsync();
        // Each call gets its own parentless Job, so cancelling one broadcast's work leaves other
        // calls untouched.
        final kotlinx.coroutines.CoroutineScope scopeHolder = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.JobKt.Job(null).plus(CoroutineContexts.defaultContext));
        DeviceUtils.launch(scopeHolder, null, null, new GoAsyncTask(broadcastReceiver.getClass().getName(), lambda, scopeHolder, pendingResult, null), 3);
    }
}
