/*
 * Runs a WorkManager job that backs up app data to local storage when AutoBackupGate allows it. If
 * the auto backup preference is off, or the device is before Q and lacks storage permission,
 * runWork tries to cancel the unique work named "AutoBackupWorker" and returns failure. Otherwise
 * it runs LocalStorageBackupAgentSrvc.performBackup and turns its boolean into Success or Failure,
 * logging a failed backup.
 */
package com.lorsaza.gphone.ap.job;

import android.content.Context;

import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.lorsaza.gphone.ap.io.LocalStorageBackupAgentSrvc;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.ap.wnd.RuntimePermissionsWnd;
import com.lorsaza.gphone.base.work.WorkManagerHelper;
import com.lorsaza.gphone.base.work.blBaseCoroutineWorker;

import unnamed.AppLog;
import kotlin.coroutines.Continuation;

/**
 * Runs the automatic backup of the app data.
 */
public final class AutoBackupWorker extends blBaseCoroutineWorker {

	/**
	 * Decides whether an automatic backup may run.
	 */
	public static final class AutoBackupGate {
		/**
		 * Returns whether auto backup is enabled and the storage can be used.
		 */
		public static boolean isAllowed(Context context, String LOG_TAG) {
			if (!PrefWnd.isAutoBackupEnabled(context)) {
				return false;
			}
			// From Q on, no storage permission is checked. Before Q, the runtime storage
			// permission alone decides.
			if (PrefWnd.isAndroidQOrLater() || RuntimePermissionsWnd.hasStoragePermissions(context)) {
				return true;
			}
			return false;
		}
	}

	public AutoBackupWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@Override
	public final Object runWork(Continuation<? super Result> continuation) {
		Context context = getApplicationContext();
		final String LOG_TAG = "AutoBackupWorker";
		if (!AutoBackupGate.isAllowed(context, LOG_TAG)) {
			// Stays null if getting or starting the WorkManager throws, which skips the cancel.
			// Failure is still returned in that case.
			WorkManagerImpl workManager = null;
			try {
				workManager = WorkManagerHelper.getOrInitWorkManagerImpl(context);
			} catch (Throwable th) {
				AppLog.logError(context, LOG_TAG + " cancel err", th);
			}
			if (workManager != null) {
				try {
					// cancel the scheduled work; failures are ignored
					workManager.cancelUniqueWork("AutoBackupWorker");
				} catch (Throwable ignore) {
				}
			}
			return new Result.Failure();
		}

		boolean success = LocalStorageBackupAgentSrvc.performBackup(context, true);
		if ( ! success) {
			AppLog.logInfo(context, "failed to auto backup app data");
		}

		// Success only when performBackup returned true.
		return success ? new Result.Success() : new Result.Failure();
	}
}
