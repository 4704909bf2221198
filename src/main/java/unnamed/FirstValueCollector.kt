/*
 * Stores the first value the predicate accepts in holder, then throws AbortFlowException to stop
 * collection.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class FirstValueCollector<T : Any>(
    val upstream: suspend (T) -> Boolean,
    val holder: ValueHolder<Any?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (upstream(value)) {
            holder.value = value
            throw AbortFlowException(this)
        }
    }
}
