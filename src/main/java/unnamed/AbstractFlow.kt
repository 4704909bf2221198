package unnamed

import kotlinx.coroutines.ExperimentalCoroutinesApi

// The library's AbstractFlow wraps the collector so that every emit happens in this collecting
// coroutine's context, and releases it even when collectSafely throws.
@OptIn(ExperimentalCoroutinesApi::class)
public abstract class AbstractFlow<T: Any?>: kotlinx.coroutines.flow.AbstractFlow<T>()
