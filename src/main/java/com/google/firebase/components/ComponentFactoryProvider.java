package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class ComponentFactoryProvider implements Provider {
	public final Component component;
	public final ComponentRuntime runtime;

	public ComponentFactoryProvider(ComponentRuntime componentRuntime, Component component) {
		this.runtime = componentRuntime;
		this.component = component;
	}

	@Override
	public final Object get() {
		ComponentRuntime componentRuntime = this.runtime;
		componentRuntime.getClass();
		Component component = this.component;
		// Every get() calls the factory again, so each call yields a new result built against a
		// RestrictedComponentContainer for this component.
		return component.getFactory().create(new RestrictedComponentContainer(component, componentRuntime));
	}
}
