package unnamed

import kotlinx.coroutines.launch

fun drainPendingWorkers(host: CoroutineHost) {
    // Only one drain loop may run at a time
    if (host.job?.isActive != true) {
        // Storing the job lets later calls see it active and return early.
        host.job = host.scope.launch(CoroutineContexts.mainNowContext) {
            drainPendingWorkersLoop(host)
        }
    }
}
