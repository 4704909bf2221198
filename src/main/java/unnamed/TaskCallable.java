/*
 * Runs one of three background jobs, chosen by type, against a single target. Type 0 hands out the
 * next alarm id from a counter kept in the WorkManager database. Type 1 returns the remote config
 * component's default. Any other type reads a stored config file and parses it as JSON. Callers
 * must pair each type with a target of the matching class.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;
import androidx.work.impl.utils.IdGenerator;

import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskCallable implements Callable {
    public final int type;
    public final Object target;

    public TaskCallable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override public final Object call() throws IOException {
        int _type = this.type;
        switch (_type) {
            case 0:
                IdGenerator generator = (IdGenerator) this.target;
                WorkDatabase workDatabase = generator.workDatabase;
                int i = 0;
                Long l = workDatabase.preferenceDao().getLongValue("next_alarm_manager_id");
                // A missing preference counts as 0, so the first id handed out is 0.
                int res = l != null ? (int) l.longValue() : 0;
                int n = res;
                // At Integer.MAX_VALUE the stored counter restarts at 0 instead of overflowing.
                // For example, a stored 5 returns 5 and stores 6.
                if (n != Integer.MAX_VALUE) {
                    i = n + 1;
                }
                workDatabase.preferenceDao().insertPreference(new Preference("next_alarm_manager_id", (long) i));
                return Integer.valueOf(res);
            case 1:
                return ((RemoteConfigComponent) this.target).getDefault();
            default:
                ConfigStorageClient client = (ConfigStorageClient) this.target;
                // Locking on the client keeps this read from overlapping other code synchronized
                // on the same client.
                synchronized (client) {
                    FileInputStream fis = null;
                    ConfigContainer configContainer = null;
                    try {
                        fis = client.context.openFileInput(client.fileName);
                        try {
                            byte[] reader = new byte[fis.available()];
                            fis.read(reader, 0, reader.length);
                            configContainer =
                                    ConfigContainer.copyOf(new JSONObject(new String(reader, "UTF-8")));
                        } finally {
                            fis.close();
                        }
                    } catch (JSONException | FileNotFoundException unused) {
                        // missing or malformed file: nothing stored
                        configContainer = null;
                    }

                    // A missing file or invalid JSON yields null; other I/O errors propagate out
                    // of call.
                    return configContainer;
                }
        }
    }
}
