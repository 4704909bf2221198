/*
 * Runs Drive backup and restore as a service built on DriveBackupSrvc and reports their outcomes
 * through the shared EventBus. scheduleAutoBackup and requestRestore start this service with the
 * backup or restore action. The performBackup and performRestore overrides gather the db directory
 * files or delegate the restore, then post a result count, where a negative count means failure. A
 * non-negative restore result reaches onEventMainThread, which clears profile and rule state and
 * posts a RestartEvent. onEvent then asks for a restart with a 250 ms delay. The instance is
 * subscribed to the bus only between onCreate and onDestroy.
 */
package com.lorsaza.gphone.ap.io;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.BackupEvents;
import unnamed.ColorUtilsHelper;
import unnamed.ConfigDataReader;
import unnamed.ConfigDataWriter;
import unnamed.AppLog;
import unnamed.DriveBackupSrvc;
import unnamed.DriveState;
import unnamed.EventBusHolder;
import unnamed.PrefsEditorUtil;
import unnamed.ProfileManager;
import unnamed.RestartEvent;
import unnamed.RestoreEvents;
import unnamed.RuleManager;
import unnamed.SafeComponentCalls;

/**
 * Backs up and restores the app's database files through Google Drive.
 */
public final class GoogleDriveBackupAgentSrvc extends DriveBackupSrvc {
    /**
     * Does nothing unless backup is enabled in preferences. The alarm's intent carries the backup
     * action and the current account name under the extra key "an".
     */
    public static void scheduleAutoBackup(final Context CONTEXT) {
        if (PrefWnd.isBackupEnabled(CONTEXT)) {
            final String an = ((CoreApp) CoreApp.getInstance()).getAccountName();
            final Intent I = new Intent(CONTEXT, GoogleDriveBackupAgentSrvc.class);
            I.putExtra("an", an);
            I.setAction(DriveBackupSrvc.ACTION_BACKUP);
            // Request code 0 with the same component and action yields the same PendingIntent on
            // every call. FLAG_UPDATE_CURRENT replaces its extras with the newest account name.
            final PendingIntent PI = PendingIntent.getService(CONTEXT, 0, I, PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager AM = (AlarmManager) CONTEXT.getSystemService(Context.ALARM_SERVICE);
            if (AM != null) {
                // Cancelling before setting means repeated calls push the one pending backup
                // later. A burst of calls therefore leads to a single backup five minutes after
                // the last call.
                AM.cancel(PI);
                // ELAPSED_REALTIME counts time since boot but does not wake the device, so the
                // backup may run at the next wake after the delay.
                AM.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5 * 60 * 1000L /* 5 minutes */, PI);
            }
        }
    }
    /**
     * Starts the service at once with the restore action, but only when restore is enabled. The
     * outcome is posted later as a RestoreEvents result.
     */
    public static void requestRestore(final Context CONTEXT) {
        if (PrefWnd.isRestoreEnabled(CONTEXT)) {
            AppLog.log(CONTEXT, "user request to restore");
            // user trigger restore
            final Intent I = new Intent(CONTEXT, GoogleDriveBackupAgentSrvc.class);
            I.setAction(DriveBackupSrvc.ACTION_RESTORE);
            SafeComponentCalls.startService(CONTEXT, I);
        }
    }
    /**
     * The delay is passed to the restart task as the only element of its Long array argument.
     */
    public static void restartAfterRestore(final Context CONTEXT, final long DELAY_IN_THREAD) {
        AppLog.log(CONTEXT, "restart for applying restored data");
        // restart app for applying restored data
        new DriveBackupSrvc.RestartTask().execute(new Long[]{DELAY_IN_THREAD});
    }
    /**
     * Clears cached state after a successful restore and then posts the event that restarts the app.
     */
    static void resetSyncState() {
        final Context CONTEXT = CoreApp.getInstance();
        ProfileManager.SingletonHolder.INSTANCE.restoreUserProfile();
        RuleManager.ProfileRegistryHolder.INSTANCE.resetRunning();
        // Both manager preference files get the same key reset, so neither keeps the value it held
        // before the restore.
        PrefsEditorUtil.applyEdits(CONTEXT.getSharedPreferences("prof_mgr_pref", Context.MODE_PRIVATE).edit().putLong("lupdt", 0L));
        PrefsEditorUtil.applyEdits(CONTEXT.getSharedPreferences("rule_mgr_pref", Context.MODE_PRIVATE).edit().putLong("lupdt", 0L));
        // While this service is registered, the RestartEvent reaches onEvent below, which
        // schedules the restart.
        EventBusHolder.Holder.bus.post(new RestartEvent());
    }
    public GoogleDriveBackupAgentSrvc() {
        super(GoogleDriveBackupAgentSrvc.class.getName());
    }
    @Override
    public final void onCreate() {
        super.onCreate();
        // Integer.MIN_VALUE is the lowest possible priority, so subscribers registered with a
        // higher priority receive events before this one.
        EventBusHolder.Holder.bus.register(this, Integer.MIN_VALUE);
    }
    @Override
    public final void onDestroy() {
        // Unregistering before super.onDestroy stops delivery to a service that is shutting down.
        // It also keeps the bus from holding on to the dead instance.
        EventBusHolder.Holder.bus.unregister(this);
        super.onDestroy();
    }
    /**
     * The fixed 250 ms delay is handed to restartAfterRestore.
     */
    public final void onEvent(final RestartEvent E) {
        restartAfterRestore(CoreApp.getInstance(), 250L);
    }
    /**
     * Delivered on the main thread. Only a non-negative count triggers the reset; the negative
     * counts used for failures change nothing.
     */
    public final void onEventMainThread(final RestoreEvents.Result F) {
        if (F.count >= 0) {
            resetSyncState();
        }
    }
    @Override
    public final boolean performBackup(final ByteArrayInputStream IS, final ConfigDataWriter DATA, final ByteArrayOutputStream OS) {
        // Returns false without posting any result when Drive is not connected. It does the same
        // at the end when backup is disabled.
        if (!DriveState.getInstance().connected) {
            return false;
        }
        if (PrefWnd.isBackupEnabled(GoogleDriveBackupAgentSrvc.this)) {
            final File DB_DIR = getDir("db", Context.MODE_PRIVATE);
            File[] files;
            // A missing, unreadable or empty db directory all become null, so countChangedFiles
            // never receives an empty list.
            if (!DB_DIR.exists()) {
                files = null;
            } else if (!DB_DIR.canRead()) {
                files = null;
            } else {
                files = DB_DIR.listFiles();
                if ((files == null) || (files.length == 0)) {
                    files = null;
                }
            }
            final int CNT;
            if (files == null) {
                CNT = ColorUtilsHelper.countChangedFiles(this, DATA, null);
            } else {
                // The array is copied into an ArrayList sized to its length because
                // countChangedFiles takes a list.
                final ArrayList<File> L = new ArrayList<>(files.length);
                Collections.addAll(L, files);
                CNT = ColorUtilsHelper.countChangedFiles(this, DATA, L);
            }
            // A negative count signals failure: it posts -1 and returns false. Any other count,
            // zero included, is logged, posted and reported as success.
            if (CNT < 0) {
                BackupEvents.postResult(-1);
                return false;
            } else {
                AppLog.log(this, CNT + " files backup");
                BackupEvents.postResult(CNT);
            }
            return true;
        }
        return false;
    }
    @Override
    public final boolean performRestore(final ConfigDataReader IS, final ByteArrayOutputStream OS) {
        if (PrefWnd.isRestoreEnabled(GoogleDriveBackupAgentSrvc.this)) {
            // The restore is delegated to LocalStorageBackupAgentSrvc.performRestore, whose result
            // is a file count, or a negative value on error.
            final int CNT = LocalStorageBackupAgentSrvc.performRestore(this, IS);
            if (CNT < 0) {
                AppLog.log(GoogleDriveBackupAgentSrvc.this, "error when restoring data");
                RestoreEvents.postResult(-1);
                return false;
            } else {
                AppLog.log(GoogleDriveBackupAgentSrvc.this, CNT + " files restored");
                // A non-negative count posted here is what onEventMainThread turns into a reset
                // and restart.
                RestoreEvents.postResult(CNT);
            }
            return true;
        }
        return false;
    }
    
    @Override
    public final void registerBackupListener() {
        final EventBus BUS = EventBusHolder.Holder.bus;
        // The Start object is created on the first call and kept in a static field, so every call
        // posts the same instance.
        if (BackupEvents.start == null) {
            BackupEvents.start = new BackupEvents.Start();
        }
        BUS.post(BackupEvents.start);
    }
    @Override
    public final void registerBackupProgressListener() {
        final EventBus BUS = EventBusHolder.Holder.bus;
        // Same lazy single-instance pattern, for the backup Progress event.
        if (BackupEvents.progress == null) {
            BackupEvents.progress = new BackupEvents.Progress();
        }
        BUS.post(BackupEvents.progress);
    }
    @Override
    public final void registerRestoreListener() {
        final EventBus BUS = EventBusHolder.Holder.bus;
        // Same lazy single-instance pattern, for the restore Start event.
        if (RestoreEvents.start == null) {
            RestoreEvents.start = new RestoreEvents.Start();
        }
        BUS.post(RestoreEvents.start);
    }
    @Override
    public final void registerRestoreProgressListener() {
        final EventBus BUS = EventBusHolder.Holder.bus;
        // Same lazy single-instance pattern, for the restore Progress event.
        if (RestoreEvents.progress == null) {
            RestoreEvents.progress = new RestoreEvents.Progress();
        }
        BUS.post(RestoreEvents.progress);
    }
}
