package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

class UndispatchedContextCollector<T>(
    downstream: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {
    /**
     * Computed once here and reused by every emit.
     */
    private val threadContextState = context.fold(0, ElementCounter)
    private val collector: suspend (T) -> Unit = { value -> downstream.emit(value) }

    override suspend fun emit(value: T) {
        // Each value reaches the downstream collector inside the given context.
        withContext(context, value, threadContextState, collector)
    }
}
