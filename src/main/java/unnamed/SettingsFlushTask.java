/*
 * Flushes a batch writer's pending preference values to the multi-process preferences provider
 * when the task starts. The values go in one bulkInsert to a uri built from the store's name, and
 * then the pending collection is cleared.
 */
package unnamed;

import android.content.ContentResolver;

public final class SettingsFlushTask extends TaskRunner.SimpleTaskListener {
    public final MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter owner;

    public SettingsFlushTask(MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter owner) {
        this.owner = owner;
    }

    @Override
    public final void onStart() {
        MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter writer = owner;
        try {
            MultiProcessPreferencesProvider.ProcessPrefs store = writer.prefs;
            // Locking the store keeps the size check, insert and clear together relative to other
            // code that locks the same store.
            synchronized (store) {
                ContentResolver contentResolver = writer.prefs.context.getContentResolver();
                // write the pending values in one batch, then forget them
                if (writer.pendingValues.size() > 0) {
                    // The clear runs only after a successful insert. If the insert throws, the
                    // exception is swallowed and the values stay pending.
                    MultiProcessPreferencesProvider.bulkInsert(contentResolver,
                            MultiProcessPreferencesProvider.buildUri(writer.prefs.prefsName, "key", "cs"), writer.pendingValues);
                    writer.pendingValues.clear();
                }
            }
        } catch (Exception e) {
        }
    }
}
