package unnamed;

import android.content.Context;

import androidx.datastore.migrations.SharedPreferencesMigration;
import androidx.datastore.preferences.SharedPreferencesMigrationKt;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Builds the DataStore migration list for a context. It is one SharedPreferencesMigration for the
 * named preferences file, or an empty list when name is null.
 */
public final class PrefsMigrationFactory extends Lambda implements Transform {
	public final String name;

	public PrefsMigrationFactory(String name) {
		super(1);
		this.name = name;
	}

	@Override
	public final Object apply(Object o) {
		final Context it = (Context) o;
		final List migrations;
		if (name != null) {
			final LinkedHashSet keys = SharedPreferencesMigrationKt.蘠;
			migrations = Collections.singletonList(new SharedPreferencesMigration<>(it, name,
					SharedPreferencesMigrationKt.ڪ(keys), SharedPreferencesMigrationKt.蘠()));
		} else {
			migrations = EmptyLists.INSTANCE;
		}
		return migrations;
	}
}
