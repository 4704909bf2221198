package unnamed;

import kotlinx.coroutines.flow.Flow;

/**
 * Declares no members beyond those of Flow.
 */
public interface ValueHolder2<T> extends Flow<T> {
}
