package com.lorsaza.gphone.ap.setup;

import androidx.lifecycle.Observer;

import unnamed.HolderProvider;
import unnamed.ObjectUtils;
import unnamed.Transform;

/**
 * This class adapts a Transform function to the Observer interface.
 * Two wrappers are equal when they wrap equal functions.
 */
public final class ObserverWrapper implements Observer, HolderProvider {
	public final Transform transform;

	public ObserverWrapper(DoneStateObserver doneStateObserver) {
		this.transform = doneStateObserver;
	}

	@Override
	public final boolean equals(Object other) {
		// Equality depends only on the wrapped function. A new wrapper around the same function
		// therefore matches one that is already registered.
		return other instanceof Observer && (other instanceof HolderProvider) && ObjectUtils.areEqual(transform, ((HolderProvider) other).getHolder());
	}

	@Override
	public final int hashCode() {
		// Only the function is hashed, which keeps hashCode consistent with equals.
		return transform.hashCode();
	}

	@Override
	public final void onChanged(Object newValue) {
		transform.apply(newValue);
	}

	@Override
	public final Transform getHolder() {
		return transform;
	}
}
