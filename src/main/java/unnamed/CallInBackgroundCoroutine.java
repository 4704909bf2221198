package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The block that DeviceUtils.launch runs for callInBackground: waits delayMillis, then runs the
 * task (see CallInBackgroundCoroutine.kt).
 */
public final class CallInBackgroundCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final long delayMillis;
    public final TaskRunner.TaskListener task;

    public CallInBackgroundCoroutine(long delayMillis, TaskRunner.TaskListener task, Continuation<?> completion) {
        this.delayMillis = delayMillis;
        this.task = task;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        return CallInBackgroundCoroutineKt.callInBackground(delayMillis, task, completion);
    }
}
