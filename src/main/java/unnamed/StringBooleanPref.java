/*
 * Passes a key and a boolean default to PrefBase unchanged.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class StringBooleanPref extends PrefBase {

	public StringBooleanPref(@NotNull String key, boolean defaultValue) {
		super(key, defaultValue);
	}
}
