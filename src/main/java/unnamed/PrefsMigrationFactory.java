/*
 * Function from a Context to a DataStore migration list. With a name, the list holds one
 * SharedPreferencesMigration copying every key from that preferences file; with null, the list is
 * empty.
 */
package unnamed;

import android.content.Context;

import androidx.datastore.preferences.SharedPreferencesMigrationKt;

import java.util.Collections;
import java.util.List;

public final class PrefsMigrationFactory extends Lambda implements Transform {
	public final String name;

	public PrefsMigrationFactory(String name) {
		// 1 is the function's arity, one Context argument.
		super(1);
		this.name = name;
	}

	@Override
	public final Object apply(Object o) {
		final Context it = (Context) o;
		final List migrations;
		if (name != null) {
			migrations = Collections.singletonList(SharedPreferencesMigrationKt.SharedPreferencesMigration(it, name,
					SharedPreferencesMigrationKt.getMIGRATE_ALL_KEYS()));
		} else {
			migrations = Collections.emptyList();
		}
		return migrations;
	}
}
