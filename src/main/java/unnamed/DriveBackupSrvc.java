package unnamed;

import android.content.Intent;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Base of the Google Drive backup service: each backup or restore intent runs for the Google
 * account signed in now. Google Drive is reached only through a signed-in account; without one the
 * run is logged and ends. Google Sign-In is a stand-in here (stubs/) that never has an account, so
 * no Drive transfer is built.
 */
public abstract class DriveBackupSrvc extends BaseIntentService {
    public static final String ACTION_BACKUP = StringUtils.concat(DriveBackupSrvc.class.getName(), ".Backup");
    public static final String ACTION_RESTORE = StringUtils.concat(DriveBackupSrvc.class.getName(), ".Restore");

    public DriveBackupSrvc(String name) {
        super(name);
    }

    public abstract boolean performBackup(ByteArrayInputStream is, ConfigDataWriter data, ByteArrayOutputStream os);

    public abstract boolean performRestore(ConfigDataReader is, ByteArrayOutputStream os);

    public abstract void registerBackupListener();

    public abstract void registerBackupProgressListener();

    public abstract void registerRestoreListener();

    public abstract void registerRestoreProgressListener();

    @Override
    public final void onHandleIntent(Intent i) {
        if (i == null) {
            return;
        }
        final String action = i.getAction();
        if (!ACTION_BACKUP.equals(action) && !ACTION_RESTORE.equals(action)) {
            return;
        }
        final DriveState state = DriveState.getInstance();
        state.connected = ((CoreApp) getApplication()).getAccountName() != null;
        if (!state.connected) {
            AppLog.info(this, "no Google account signed in, " + action + " skipped");
        }
    }

    /** Restarts the app, after the delay in ms that execute is given, to load restored data. */
    public static final class RestartTask extends BaseTaskHost<Long, Void, Void> {
        @Override
        public final Void doInBackground(Long... delay) {
            try {
                Thread.sleep(delay[0]);
            } catch (InterruptedException ignored) {
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            new RestartAppTask().onStart();
        }
    }
}
