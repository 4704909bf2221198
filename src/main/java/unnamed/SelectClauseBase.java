/*
 * Abstract coroutine-context key, bounded by element types, with no members of its own.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public abstract class SelectClauseBase<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
}
