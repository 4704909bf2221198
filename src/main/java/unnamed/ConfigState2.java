/*
 * A coroutine context element, found under KEY, that carries a mutable active flag.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ConfigState2 extends ContextElement {

	public boolean active;

	/**
	 * KEY has to be a single shared instance, because context lookups match on the key object.
	 */
	public static final ConfigStateCreator KEY = new ConfigStateCreator();

	public static final class ConfigStateCreator implements CoroutineContext.Key<ConfigState2> { }

	public ConfigState2() {
		super(KEY);
	}
}
