package unnamed

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnCompletionFlow<T>(
    private val upstream: Flow<T>,
    private val completionAction: suspend FlowCollector<T>.(cause: Throwable?) -> Unit
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        try {
            upstream.collect(collector)
        } catch (e: Throwable) {
            // The action may not emit here; the collector rethrows the original cause
            ThrowingFlowCollector(e).invokeSafely(completionAction, e)
            throw e
        }
        // Only after upstream completes normally may the action emit, through a wrapper bound to
        // this coroutine's context and disposed even if the action throws.
        val safeCollector = SafeFlowCollector(collector, currentCoroutineContext())
        try {
            safeCollector.completionAction(null)
        } finally {
            safeCollector.dispose()
        }
    }
}
