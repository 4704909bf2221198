package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The block ColorUtilsHelper.waitUntilAllJobsHandled runs blocking: it suspends until the
 * store's background save and delete jobs are handled.
 */
public final class WaitAllJobsTask implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    private final JsonFileStore store;

    public WaitAllJobsTask(JsonFileStore store, Continuation<?> completion) {
        this.store = store;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Object> continuation) {
        return WaitForAllJobsCoroutineKt.waitForAllJobs(store, continuation);
    }
}
