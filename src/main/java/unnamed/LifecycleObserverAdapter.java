/*
 * Observes a lifecycle owner on behalf of a CoroutineHost. Of all the callbacks, only onDestroy
 * does anything; the rest are empty.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

@SuppressWarnings("all")
public final class LifecycleObserverAdapter implements DefaultLifecycleObserver {
	@SuppressWarnings("all")
	public final CoroutineHost host;

	@SuppressWarnings("all")
	public LifecycleObserverAdapter(CoroutineHost host) {
		this.host = host;
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void onStart(LifecycleOwner lifecycleOwner) {
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void onDestroy(LifecycleOwner lifecycleOwner) {
		// Cancelling at destroy ties the host's lifetime to the owner's. Stopping or pausing
		// leaves the host running.
		this.host.cancel();
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void onStop(LifecycleOwner lifecycleOwner) {
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void onPause(LifecycleOwner owner) {
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void onCreate(LifecycleOwner lifecycleOwner) {
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void onResume(LifecycleOwner lifecycleOwner) {
	}
}
