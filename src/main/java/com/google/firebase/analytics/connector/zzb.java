/*
 * Firebase event handler in the analytics connector package; handle dereferences the event first,
 * so a null event fails at once.
 */
package com.google.firebase.analytics.connector;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

public final class zzb implements EventHandler {
	@Override
	public final void handle(Event event) {
		event.getClass();
		throw null;
	}
}
