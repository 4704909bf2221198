package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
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
		// Only the first provide() succeeds; a later call throws.
		((OptionalProvider) this.ء).set((Provider) this.觺);
	}

	@Override
	public final void run() {
		switch (this.欑) {
			case 0:
				蘠();
				return;
			case 1:
				// Until the set is materialised the provider is queued. Afterwards its value is
				// added directly.
				((LazySet) this.ء).add((Provider) this.觺);
				return;
			default:
				Map.Entry entry = (Map.Entry) this.ء;
				Event event = (Event) this.觺;
				((EventHandler) entry.getKey()).handle(event);
				return;
		}
	}
}
