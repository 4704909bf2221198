/*
 * The keys go both to FileBackupHelper, which copies the files, and to a scatter set.
 * performBackup walks that set and, for each key, searches the CacheRegistry cache under its lock
 * for a JsonPrefs with that file name. After releasing the lock it waits on that instance's jobs,
 * and only then delegates to the superclass. Restores are passed straight to the superclass.
 */
package unnamed;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterMap;
import androidx.collection.ScatterSet;
import androidx.collection.ScatterSetKt;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Before backing up, waits on pending jobs of any cached JsonPrefs whose file name equals one of the
 * backup keys.
 */
public final class AppBackupHelper extends FileBackupHelper {
    public final MutableScatterSet<String> backupKeys;

    public AppBackupHelper(Context ctx, String... keys) {
        // The superclass gets its own copy of the key array.
        super(ctx, Arrays.copyOf(keys, keys.length));
        // Duplicate keys collapse in the set, so a file listed twice is still waited on once per
        // backup.
        this.backupKeys = ScatterSetKt.mutableScatterSetOf();
        int i = keys.length;
        for (int i2 = 0; i2 < i; i2++) {
            this.backupKeys.add(keys[i2]);
        }
    }

    @Override
    public final void performBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
        JsonPrefs cleanup;
        ScatterSet keySet = this.backupKeys;
        Object[] elements = keySet.elements;
        long[] metadata = keySet.metadata;
        // Index of the last metadata group to visit; a negative value means there are no groups
        // and the walk is skipped.
        int length = metadata.length - 2;
        if (length >= 0) {
            int i = 0;
            // Walk the occupied slots of the set, one metadata group of 8 slots at a time
            while (true) {
                long j = metadata[i];
                // The mask equals 0x8080808080808080 only when every slot in the group is empty or
                // deleted, so such groups are skipped whole.
                if ((~j << 7 & j & 0x8080808080808080L) != -9187201950435737472L) {
                    // Gives 8 slots for every group before the last and 7 for the last, where (i -
                    // length) is 0. For example, with length 1, group 0 scans 8 slots and group 1
                    // scans 7.
                    int slots = 8 - (~(i - length) >>> 31);
                    for (int i2 = 0; i2 < slots; i2++) {
                        // A low byte below 128 marks a full slot; the shift at the end of each
                        // pass brings the next slot's byte down.
                        if ((255 & j) < 128) {
                            // Group and slot map to an element index as group*8+slot, so group 1
                            // slot 3 reads elements[11].
                            String key = (String) elements[(i << 3) + i2];
                            CacheRegistry instance = CacheRegistry.getInstance();
                            synchronized (instance.lock) {
                                // The first non-null JsonPrefs whose file name equals the key
                                // wins; cleanup stays null if none matches.
                                ScatterMap.MapWrapper values = instance.cache.new MapWrapper();
                                Iterator<JsonPrefs> it = values.values().iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        cleanup = (JsonPrefs) it.next();
                                        if (cleanup != null && key.equals(cleanup.getFileName())) {
                                            break;
                                        }
                                    } else {
                                        cleanup = null;
                                        break;
                                    }
                                }
                            }
                            // The wait runs after the registry lock is released, so other registry
                            // users are not blocked while jobs finish.
                            if (cleanup != null) {
                                ColorUtilsHelper.waitUntilAllJobsHandled(cleanup);
                            }
                        }
                        j >>= 8;
                    }
                    // A short group is the last one, so the walk ends here.
                    if (slots != 8) {
                        break;
                    }
                }
                if (i == length) {
                    break;
                }
                i++;
            }
        }
        // Files are read only after every matching instance has finished its pending jobs.
        super.performBackup(oldState, data, newState);
    }

    @Override
    public final void restoreEntity(BackupDataInputStream data) {
        data.getKey();
        super.restoreEntity(data);
    }
}
