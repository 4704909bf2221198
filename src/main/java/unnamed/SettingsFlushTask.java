package unnamed;

import android.content.ContentResolver;

public final class SettingsFlushTask extends TaskRunner.SimpleTaskListener {
    public final ProcessPrefs.Store.BatchWriter owner;

    public SettingsFlushTask(ProcessPrefs.Store.BatchWriter owner) {
        this.owner = owner;
    }

    @Override
    public final void onStart() {
        ProcessPrefs.Store.BatchWriter writer = owner;
        try {
            ProcessPrefs.Store store = writer.store;
            synchronized (store) {
                ContentResolver contentResolver = writer.store.context.getContentResolver();
                // write the pending values in one batch, then forget them
                if (writer.pending.size() > 0) {
                    ProcessPrefs.writeBatch(contentResolver,
                            ProcessPrefs.buildUri(writer.store.authority, "key", "cs"), writer.pending);
                    writer.pending.clear();
                }
            }
        } catch (Exception e) {
        }
    }
}
