@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector

public abstract class AbstractFlow<T: Any?>: Flow<T> {
    override suspend fun collect(c: FlowCollector<T>) {
        val coroutineContext = kotlin.coroutines.coroutineContext
        // SafeCollector checks that every emit happens in this collecting coroutine's context.
        val safe = SafeCollector(c, coroutineContext)
        try {
            (this as SafeFlow<T>).block(safe)
        } finally {
            // In finally, so the intercepted continuation is released even when the block throws.
            safe.releaseIntercepted()
        }
    }
}
