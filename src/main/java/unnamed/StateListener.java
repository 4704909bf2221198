/*
 * Coroutine context element that describes state for a context and receives state changes.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface StateListener<S> extends CoroutineContext.Element {
	public String describeState(final CoroutineContext context);
	public void onStateChanged(final Object state);
}
