/*
 * Supplies a component instance on demand: each get call runs the component's factory and hands it
 * a RestrictedComponentContainer that wraps this component and the shared runtime.
 */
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
		// Dereferencing the runtime first makes a null runtime fail here rather than inside the
		// factory.
		this.runtime.getClass();
		return this.component.getFactory().create(new RestrictedComponentContainer(this.component, this.runtime));
	}
}
