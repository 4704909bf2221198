package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Values are dropped while the predicate returns true. After the first false, the shared flag
 * turns true and every later value goes straight downstream without calling the predicate.
 */
class DropWhileCollector<T>(val dropping: Ref.BooleanRef, val downstream: FlowCollector<T>, val predicate: suspend (T) -> Boolean): FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (dropping.element) {
            downstream.emit(value)
        } else if (!predicate(value)) {
            dropping.element = true
            downstream.emit(value)
        }
    }
}
