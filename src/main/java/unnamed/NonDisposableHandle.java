/*
 * Singleton handle with no effect: dispose does nothing, there is no parent job, and
 * childCancelled returns false. Use INSTANCE rather than new objects.
 */
package unnamed;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.ChildHandle;

public final class NonDisposableHandle implements DisposableHandle, ChildHandle {
	public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

	@Override
	public final Job getParent() {
		return null;
	}

	@Override
	public final String toString() {
		return "NonDisposableHandle";
	}

	@Override
	public final boolean childCancelled(Throwable cause) {
		return false;
	}

	@Override
	public final void dispose() {}
}
