/*
 * Passes on an upstream value only if its key does not match the previous emitted key, comparing
 * through two shared function objects.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DistinctFlow<T>(
    private val upstream: kotlinx.coroutines.flow.Flow<T>,
) : Flow<T> {
    @Suppress("UNCHECKED_CAST")
    private val keySelector: (T) -> Any? = IdentityMapper.IDENTITY as (T) -> Any?
    @Suppress("UNCHECKED_CAST")
    private val areEquivalent: (Any?, Any?) -> Boolean = ResultCombiner.INSTANCE as (Any?, Any?) -> Boolean

    override suspend fun collect(collector: FlowCollector<T>) {
        // Key of the last emitted value; the sentinel means nothing was emitted yet
        var previousKey: Any? = ColorUtilsHelper.nullSentinel

        // previousKey lives inside collect, so each collection starts fresh.
        upstream.collect { value ->
            val key = keySelector(value)

            val previous = previousKey
            // The sentinel makes the first value always pass. After that, a value passes only when
            // areEquivalent returns false.
            if (previous === ColorUtilsHelper.nullSentinel || !areEquivalent(previous, key)) {
                previousKey = key
                collector.emit(value)
            }
        }
    }
}
