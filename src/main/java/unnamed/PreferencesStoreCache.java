/*
 * Process-wide mutable map from string keys to preferences DataStore instances, held in one static
 * field.
 */
package unnamed;

import androidx.collection.MutableScatterMap;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

public final class PreferencesStoreCache {
    public static final MutableScatterMap<String, DataStore<Preferences>> stores = new MutableScatterMap<>();
}
