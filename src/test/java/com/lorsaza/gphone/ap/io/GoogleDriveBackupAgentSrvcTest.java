/*
 * Checks the scheduled auto backup end to end: the alarm it sets carries the backup action, and a
 * service started with that intent, finding no signed-in account, drops the connected flag and
 * stops itself. Event bus registration is checked across the service's life, from create to
 * destroy.
 */
package com.lorsaza.gphone.ap.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DriveBackupSrvc;
import unnamed.DriveState;
import unnamed.EventBusHolder;

/** The Drive backup service, started with the backup intent that its auto backup schedules. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveBackupAgentSrvcTest {
	@Test
	public void backupIntentRunsToNoSignedInAccountAndStops() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync_drive", true).commit();
		GoogleDriveBackupAgentSrvc.scheduleAutoBackup(app);
		AlarmManager am = app.getSystemService(AlarmManager.class);
		// Unwraps the alarm's pending intent to the intent it would fire, so the service gets just
		// what the alarm delivers.
		Intent backup = Shadows.shadowOf(Shadows.shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(DriveBackupSrvc.ACTION_BACKUP, backup.getAction());

		// Connected on an earlier run; this run finds no signed-in account.
		DriveState.getInstance().connected = true;
		ServiceController<GoogleDriveBackupAgentSrvc> srvc = Robolectric.buildService(GoogleDriveBackupAgentSrvc.class, backup).create();
		// Create alone registers the service on the event bus, before any command arrives.
		assertTrue(EventBusHolder.Holder.bus.isRegistered(srvc.get()));
		srvc.startCommand(0, 1);
		// Every looper is idled, not only the main one, as the service's work can go through
		// background handlers too.
		for (Looper l : ShadowLooper.getAllLoopers()) Shadows.shadowOf(l).idle();

		assertFalse(DriveState.getInstance().connected);
		assertTrue(Shadows.shadowOf(srvc.get()).isStoppedBySelf());
		srvc.destroy();
		// Destroy must unregister, or the bus would keep the stopped service.
		assertFalse(EventBusHolder.Holder.bus.isRegistered(srvc.get()));
	}
}
