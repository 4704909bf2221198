/*
 * Starts the quick-settings tile, the launcher shortcut windows and the quick-button notification
 * the way the system does, and checks that each one runs a profile through the shared
 * ProfileManager singleton. A profile run passes through the background command handler's looper.
 * settle() therefore drains that looper and then moves the main clock forward one second before
 * the last-activated profile is read. The tile is bound to QsHost, which records the PendingIntent
 * the tile starts, so the test can build that window itself from its saved intent.
 */
package com.lorsaza.gphone.ap.shortcut;

import com.lorsaza.gphone.ap.main.Installed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.lorsaza.gphone.ap.QsTiles.QuickProfileSwitchTileSrvc;
import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.ap.wnd.ShowDialogDummyWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.Profile2;
import unnamed.ProfileManager;

/** The tile, shortcuts and notifications, started the way the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTileNotyTest {
	/**
	 * Both fields refer to process-wide objects that the tile, shortcut and notification code also
	 * use, so profiles run by one path are seen by the others.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;

	/**
	 * The command looper goes first so the run queued there executes; the main looper then
	 * advances one second so delayed main-thread posts that result from the run also fire.
	 */
	private void settle() {
		Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Returns 0 when nothing has been activated yet, so comparing against a real profile id fails
	 * the assertion instead of throwing.
	 */
	private long lastId() {
		Profile2 last = ProfileManager.getLastActivatedProfile(app);
		return last == null ? 0 : last.id;
	}

	/** The system's side of a bound tile: it hands the tile over and records what the tile starts. */
	static final class QsHost extends IQSService.Stub {
		/**
		 * Null until the tile calls startActivity; the last PendingIntent passed in is the one
		 * kept.
		 */
		PendingIntent started;
		/**
		 * Each call hands out a fresh Tile; every other host call is accepted and ignored.
		 */
		public Tile getTile(IBinder token) { return new Tile(); }
		public void updateQsTile(Tile tile, IBinder token) {}
		public void updateStatusIcon(IBinder token, Icon icon, String desc) {}
		public void onShowDialog(IBinder token) {}
		public void onStartActivity(IBinder token) {}
		public void startActivity(IBinder token, PendingIntent pi) { started = pi; }
		public boolean isLocked() { return false; }
		public boolean isSecure() { return false; }
		public void startUnlockAndRun(IBinder token) {}
		public void onDialogHidden(IBinder token) {}
		public void onStartSuccessful(IBinder token) {}
	}

	@Test
	public void tileFollowsTheLastProfileAndOpensTheProfileSwitch() {
		QsHost host = new QsHost();
		// TileService takes its host binder and token from the "service" and "token" extras of the
		// bind intent, so bind() connects the tile to this QsHost.
		Bundle binders = new Bundle();
		binders.putBinder("service", host);
		binders.putBinder("token", new Binder());
		QuickProfileSwitchTileSrvc tile = Robolectric.buildService(QuickProfileSwitchTileSrvc.class,
				new Intent(app, QuickProfileSwitchTileSrvc.class).putExtras(binders)).create().bind().get();
		// Two profiles are run in turn, so the second pass shows that the subtitle follows the
		// latest run and does not stay on the first.
		for (String name : new String[] {"Meeting", "Normal"}) {
			assertTrue(pm.runProfile(pm.findProfileByName(name), null, false, false));
			settle();
			tile.onStartListening();
			assertEquals(name, tile.getQsTile().getSubtitle());
			assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_rule", true).commit();
		tile.onClick();
		// The intent saved inside the PendingIntent that QsHost captured when the tile was
		// clicked.
		Intent open = Shadows.shadowOf(host.started).getSavedIntent();
		assertEquals(ShowDialogDummyWnd.class.getName(), open.getComponent().getClassName());
		ShowDialogDummyWnd wnd = Robolectric.buildActivity(ShowDialogDummyWnd.class, open).setup().get();
		settle();
		ListView list = ((AlertDialog) ((DialogFragment) wnd.getSupportFragmentManager()
				.findFragmentByTag("show_profile_list")).getDialog()).getListView();
		assertEquals(pm.getProfiles().size(), list.getAdapter().getCount());
		// The row at Meeting's index in ProfileManager shows Meeting's name, which checks that the
		// dialog lists profiles in the manager's order.
		assertEquals("Meeting", ((TextView) list.getAdapter().getView(pm.indexOfProfile(pm.findProfileByName("Meeting").id), null, list)).getText().toString());
		// with rules on and the tile's default "show_opts", picking a profile asks before it runs
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		settle();
		// A "run_profile" fragment and a window still open mean the pick opened a question instead
		// of running the profile at once.
		assertNotNull(wnd.getSupportFragmentManager().findFragmentByTag("run_profile"));
		assertFalse(wnd.isFinishing());
	}

	@Test
	public void shortcutRunsItsProfileAndOneForADeletedProfileRunsNothing() {
		// Started with ACTION_CREATE_SHORTCUT, as a launcher does when the user adds a shortcut.
		AddProfileShortcutWnd add = Robolectric.buildActivity(AddProfileShortcutWnd.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		Spinner spinner = add.findViewById(R.id.profile);
		spinner.setSelection(pm.indexOfProfile(pm.findProfileByName("Normal").id));
		Profile2 chosen = (Profile2) spinner.getSelectedItem();
		// The result code and intent are read right after the click, so the okay button is
		// expected to set them synchronously.
		add.findViewById(R.id.okay).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
		Intent made = Shadows.shadowOf(add).getResultIntent();
		assertEquals(chosen.name, made.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = made.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut window finishes during setup; the profile run it queues only completes
		// after settle(), which is why lastId is read after that.
		assertTrue(Robolectric.buildActivity(OpenShortcutWnd.class, shortcut).setup().get().isFinishing());
		settle();
		assertEquals(chosen.id, lastId());

		// A shortcut whose profile was deleted since: nothing runs, the window closes.
		Profile2 meeting = pm.findProfileByName("Meeting");
		// The stale intent copies the real shortcut and only replaces the profile id extra with
		// Meeting's id; Meeting is then deleted, and the -1 index confirms the id no longer
		// resolves.
		Intent stale = new Intent(shortcut).putExtra(OpenShortcutWnd.EXTRA_PROFILE_ID, meeting.id);
		pm.deleteProfile(meeting);
		assertEquals(-1, pm.indexOfProfile(meeting.id));
		assertTrue(Robolectric.buildActivity(OpenShortcutWnd.class, stale).setup().get().isFinishing());
		settle();
		// The last-activated profile is still the one chosen earlier, which shows the stale
		// shortcut ran nothing.
		assertEquals(chosen.id, lastId());
	}

	@Test
	public void profileRunPostsLastActivatedAndQuickButtonsRunTheirProfiles() throws Exception {
		// Quick buttons are switched on before booted() is called, so the boot path posts
		// notification 205 with its button bar.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("noty_quick_btn_enable", true).commit();
		Installed.booted();
		settle();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification quick = Shadows.shadowOf(nm).getNotification(205);
		assertNotNull(quick);
		// The RemoteViews are inflated into a real FrameLayout so their buttons can be clicked;
		// the click's PendingIntent is then recorded as an activity started on the application.
		FrameLayout bar = (FrameLayout) quick.contentView.apply(app, new FrameLayout(app));
		// The test expects the second button group to run the profile at index 1 of the manager's
		// list.
		Profile2 second = pm.getProfiles().get(1);
		bar.findViewById(R.id.btn2_group).performClick();
		Intent open = Shadows.shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(ShowDialogDummyWnd.class, open).setup();
		settle();
		assertEquals(second.id, lastId());

		// Notification 103 is expected on the "profile_last_activated" channel, with a title that
		// begins with the name of the profile just run.
		Notification last = Shadows.shadowOf(nm).getNotification(103);
		assertEquals("profile_last_activated", last.getChannelId());
		assertTrue(last.extras.getString(Notification.EXTRA_TITLE).startsWith(second.name));
	}
}
