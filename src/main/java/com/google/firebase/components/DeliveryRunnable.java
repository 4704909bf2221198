/*
 * Packages one delivery step as a Runnable, chosen by the kind code given at construction. Kind 0
 * hands the provider in value to an OptionalProvider target, and kind 1 adds it to a LazySet
 * target. Any other kind treats the target as a map entry whose key is an EventHandler and passes
 * the event in value to it.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class DeliveryRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public final Object value;

	/**
	 * The target and value must match the types that the chosen kind casts them to in run, or run
	 * throws ClassCastException.
	 */
	public DeliveryRunnable(Object target, int kind, Object value) {
		this.kind = kind;
		this.target = target;
		this.value = value;
	}

	private final void setOptionalProvider() {
		// Only the first provide() succeeds; a later call throws.
		((OptionalProvider) this.target).set((Provider) this.value);
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				setOptionalProvider();
				return;
			case 1:
				((LazySet) this.target).add((Provider) this.value);
				return;
			default:
				Map.Entry entry = (Map.Entry) this.target;
				Event event = (Event) this.value;
				((EventHandler) entry.getKey()).handle(event);
				return;
		}
	}
}
