/*
 * Forwards flow values downstream while the predicate holds, and aborts collection at the first
 * value that fails it.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class TakeWhileCollector<in T>(
    private val predicate: suspend (value: T) -> Boolean,
    private val downstream: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (predicate(value)) {
            downstream.emit(value)
        } else {
            throw AbortFlowException(this)
        }
    }
}
