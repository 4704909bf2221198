package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Map;

/**
 * Runnable whose action depends on kind: 0 resolves an OptionalProvider, 1 feeds a LazySet, and
 * any other value hands an event to a handler.
 */
public final class aud implements Runnable {
	public final int 欑;
	public final Object ء;
	public final Object 觺;

	public aud(Object target, int kind, Object value) {
		this.欑 = kind;
		this.ء = target;
		this.觺 = value;
	}

	private final void 蘠() {
		OptionalProvider optionalProvider = (OptionalProvider) this.ء;
		Provider emptyProvider = OptionalProvider.EMPTY_PROVIDER;
		Deferred.DeferredHandler deferredHandler;
		Provider provider = (Provider) this.觺;
		// Only the first provide() succeeds. A later call finds the delegate no longer
		// EMPTY_PROVIDER and throws.
		if (optionalProvider.delegate == emptyProvider) {
			synchronized (optionalProvider) {
				// The handler is read and cleared under the lock, so it is taken exactly once.
				deferredHandler = optionalProvider.handler;
				optionalProvider.handler = null;
				optionalProvider.delegate = provider;
			}
			// The handler runs outside the lock, after the delegate is swapped, so it sees the new
			// provider.
			deferredHandler.handle(provider);
			return;
		}
		throw new IllegalStateException("provide() can be called only once.");
	}

	@Override
	public final void run() {
		switch (this.欑) {
			case 0:
				蘠();
				return;
			case 1:
				LazySet lazySet = (LazySet) this.ء;
				Provider provider = (Provider) this.觺;
				synchronized (lazySet) {
					// Until the set is materialised the provider is queued. Afterwards its value
					// is added directly.
					if (lazySet.actualSet == null) {
						lazySet.providers.add(provider);
					} else {
						lazySet.actualSet.add(provider.get());
					}
				}
				return;
			default:
				Map.Entry entry = (Map.Entry) this.ء;
				Event event = (Event) this.觺;
				((EventHandler) entry.getKey()).handle(event);
				throw null;
		}
	}
}
