/*
 * Applies transform to value and emits its result to collector; transform finishes before emit is
 * called.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

suspend fun <T, R> mapLatestCoroutine(
    collector: FlowCollector<R>,
    value: T,
    transform: suspend (value: T) -> R
) {
    return collector.emit(transform(value))
}
