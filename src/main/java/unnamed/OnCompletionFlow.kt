package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onCompletion

class OnCompletionFlow<T>(
    private val upstream: Flow<T>,
    private val completionAction: suspend FlowCollector<T>.(cause: Throwable?) -> Unit
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // On failure the action may not emit and the original cause is rethrown; only after
        // upstream completes normally may the action emit, bound to this coroutine's context.
        upstream.onCompletion(completionAction).collect(collector)
    }
}
