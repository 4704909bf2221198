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
	public void ء(LifecycleOwner lifecycleOwner) {
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void ڪ(LifecycleOwner lifecycleOwner) {
		this.host.cancel();
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void ァ(LifecycleOwner lifecycleOwner) {
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void 欑() {
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void 灕(LifecycleOwner lifecycleOwner) {
	}

	// androidx.lifecycle.DefaultLifecycleObserver
	@Override
	public void 蘠(LifecycleOwner lifecycleOwner) {
	}
}
