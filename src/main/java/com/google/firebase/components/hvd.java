package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class hvd implements Provider {
	public final Component ڪ;
	public final ComponentRuntime 蘠;

	public hvd(ComponentRuntime componentRuntime, Component component) {
		this.蘠 = componentRuntime;
		this.ڪ = component;
	}

	@Override
	public final Object get() {
		ComponentRuntime componentRuntime = this.蘠;
		componentRuntime.getClass();
		Component component = this.ڪ;
		// Every get() calls the factory again, so each call yields a new result built against a
		// RestrictedComponentContainer for this component.
		return component.getFactory().create(new RestrictedComponentContainer(component, componentRuntime));
	}
}
