/*
 * Registers two key-value helpers with the platform backup framework. One covers the default
 * SharedPreferences file and the other covers four JsonPrefs files from CacheRegistry. Backup and
 * restore run under this class's lock. Each key-value restore then sets "sync_storage" to false.
 */
package com.lorsaza.gphone.ap.io;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import androidx.preference.PreferenceManager;

import java.io.File;

import unnamed.CacheRegistry;
import unnamed.PrefsBackupAgent;
import unnamed.AppBackupHelper;
import unnamed.PrefsEditorUtil;

public final class MyBackupAgent extends PrefsBackupAgent {

	/**
	 * This array serves here as the monitor for onBackup and onRestore. It is a different object
	 * from LocalStorageBackupAgentSrvc.lock, so it does not exclude that service's work.
	 */
	public static final Object[] lock = new Object[0];

	@Override
	public void onCreate() {
		super.onCreate();
		// "<package>_preferences" is the file name Android uses for default SharedPreferences.
		addHelper("prefs", new SharedPreferencesBackupHelper(this,
				getPackageName() + "_preferences"));
		addHelper("json_prefs", new AppBackupHelper(this,
				CacheRegistry.getOrCreate(this, "jpref", "widget_last_activated_profile").getFileName(),
				CacheRegistry.getOrCreate(this, "jpref", "widget_profile").getFileName(),
				CacheRegistry.getOrCreate(this, "jpref", "widget_quick_profile_switch").getFileName(),
				CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getFileName()
		));
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState,
	                     BackupDataOutput data, ParcelFileDescriptor newState) {
		synchronized (lock) {
			super.onBackup(oldState, data, newState);
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
	                      ParcelFileDescriptor newState) {
		synchronized (MyBackupAgent.lock) {
			super.onRestore(data, appVersionCode, newState);
		}
		// Runs after the lock is released. The change is applied through PrefsEditorUtil.
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("sync_storage", false);
		PrefsEditorUtil.applyEdits(editor);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFullBackup(FullBackupDataOutput data) {
		super.onFullBackup(data);
	}

	@Override
	public void onRestoreFile(ParcelFileDescriptor data, long size,
	                          File destination, int type, long mode, long mtime) {
		super.onRestoreFile(data, size, destination, type, mode, mtime);
	}

	/**
	 * Overridden with an empty body, so no work runs here after a restore session.
	 */
	@Override
	public void onRestoreFinished() {
	}
}
