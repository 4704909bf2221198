/*
 * Runs the app's backup agent as the backup manager would: settings in the default preferences and
 * in a JsonPrefs widget store are backed up, then changed, then restored from the captured
 * entities, and the values from backup time must come back. A shadow supplies the file helpers'
 * native side so entities carry real file bytes.
 */
package com.lorsaza.gphone.ap.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import unnamed.CacheRegistry;
import unnamed.JsonPrefs;

/** The application's backup agent, created and run as the backup manager does. */
@Config(shadows = MyBackupAgentTest.HostFileBackup.class)
@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {
	/**
	 * The host's native side of the file backup helpers, which Robolectric leaves out: a backup
	 * sends each existing file whole under its key, a restore writes an entity's bytes to its file.
	 */
	@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
	public static class HostFileBackup {
		/**
		 * Each key pairs with the file at the same index; a file that doesn't exist writes no
		 * entity. Neither state descriptor is read or written, so every backup sends all files
		 * whole.
		 */
		@Implementation
		protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
				ParcelFileDescriptor newState, String[] files, String[] keys) {
			try {
				for (int i = 0; i < files.length; i++) {
					File f = new File(files[i]);
					if (!f.exists()) continue;
					byte[] bytes = Files.readAllBytes(f.toPath());
					// The header's size equals the data length: a 120-byte file gives a header of
					// its key and 120, then those 120 bytes.
					data.writeEntityHeader(keys[i], bytes.length);
					data.writeEntityData(bytes, bytes.length);
				}
			} catch (IOException e) {
				// Rethrown unchecked, as this method declares no checked exception.
				throw new UncheckedIOException(e);
			}
		}

		/**
		 * Called on restore for each entity; returning true reports the file as written.
		 */
		@Implementation
		protected boolean writeFile(File f, BackupDataInputStream in) {
			try {
				byte[] bytes = new byte[in.size()];
				// A read can return fewer bytes than asked, so it repeats until the buffer is full
				// or the stream returns nothing more.
				for (int n = 0, r; n < bytes.length && (r = in.read(bytes, n, bytes.length - n)) > 0; n += r) ;
				Files.write(f.toPath(), bytes);
				return true;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * Opens or creates a state file in the cache dir; backup and restore each get their own name.
	 */
	private static ParcelFileDescriptor newState(Application app, String name) throws IOException {
		return ParcelFileDescriptor.open(new File(app.getCacheDir(), name),
				ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	/**
	 * Editor is an inner class of the store; putInt takes the value before the key. Apply writes
	 * in the background, so a fixed 300 ms wait gives it time to reach the file the backup reads.
	 */
	private static void putInt(JsonPrefs store, String key, int value) throws InterruptedException {
		JsonPrefs.Editor editor = store.new Editor();
		editor.putInt(value, key);
		editor.apply();
		Thread.sleep(300);
	}

	@Test
	public void backupThenRestoreBringsTwoChangedSettingsBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Storage sync stays off throughout, as the restore leaves it.
		prefs.edit().putBoolean("sync_storage", false).putInt("max_backup_storage", 5).commit();
		// The store the app itself uses for quick switch widget settings, so the agent backs up
		// its file.
		JsonPrefs widgets = CacheRegistry.getOrCreate(app, "jpref", "widget_quick_profile_switch");
		putInt(widgets, "w7", 1);

		MyBackupAgent agent = BackupAgentController.of(new MyBackupAgent()).create().get();
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// A null old state marks a first backup.
		agent.onBackup(null, out, newState(app, "state1"));

		// Both values change after the backup, 5 to 40 and 1 to 2, so a restore that did nothing
		// leaves them changed and fails the checks.
		prefs.edit().putInt("max_backup_storage", 40).commit();
		putInt(widgets, "w7", 2);

		BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
		// Feeds the entities back in the order they were written.
		for (BackupDataEntity e : ((ShadowBackupDataOutput) Shadows.shadowOf(out)).getEntities()) in.addEntity(e);
		// The restore reports app version 1 with its own state file.
		agent.onRestore(in.build(), 1, newState(app, "state2"));
		// What the backup manager does after a restore: the live preferences reload from disk.
		app.reloadSharedPreferences();

		assertEquals(5, prefs.getInt("max_backup_storage", 30));
		assertFalse(prefs.getBoolean("sync_storage", true));
		// A new instance reads the file anew; the cached one still holds 2 in memory. Its load
		// completes through the main looper, hence the idle loop below.
		JsonPrefs restored = new JsonPrefs(app, "jpref", "widget_quick_profile_switch");
		while (restored.json == null) Shadows.shadowOf(Looper.getMainLooper()).idle();
		// getInt takes the default first, then the key.
		assertEquals(1, restored.getInt(0, "w7"));
	}
}
