package unnamed;

import com.lorsaza.gphone.ap.main.Installed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWndTest;
import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.aprofile.R;

/** A profile runs and stops from MainWnd's list, its actions changing the device's settings. */
@RunWith(RobolectricTestRunner.class)
public class Profile2Test {
	/** The Wi-Fi add-on app's provider: it switches Wi-Fi for the app on Android 10+. */
	public static final class WifiAddon extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle rs = new Bundle();
			if ("SetWiFiEnabled".equals(method)) {
				rs.putBoolean(":rs", ((WifiManager) getContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled("1".equals(arg)));
			}
			return rs;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;
	private ServiceController<NotyListenerSrvc> listener;

	@Before
	public void device() {
		EditProfileWndTest.installAsOnADevice();
		Robolectric.setupContentProvider(WifiAddon.class, "com.lorsaza.gphone.aprofile.addon.WiFiSettings.MpIpcProvider");
		// Notification access granted, and the listener bound as the system does then.
		ComponentName noty = new ComponentName(app, NotyListenerSrvc.class);
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", noty.flattenToString());
		listener = Robolectric.buildService(NotyListenerSrvc.class).create();
		listener.get().onListenerConnected();
		// Past the first 550 ms after boot, in which no profile runs.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	private Profile2 profile(String name, String... actions) throws Exception {
		Profile2 p = pm.addNewProfile();
		p.setName(name);
		for (String a : actions) p.addAction(BaseAction.fromJson(new JSONObject(a)));
		p.save();
		return p;
	}

	/** Lets BgCmdSrvc's thread run what was posted, starting the services it asks for meanwhile, as the system would. */
	private void runCommands() throws Exception {
		Thread cmd = new Thread(() -> Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle());
		cmd.start();
		do {
			Thread.sleep(20);
			for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
				if (NotyListenerSrvc.class.getName().equals(i.getComponent().getClassName())) listener.withIntent(i).startCommand(0, 1);
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		} while (cmd.isAlive());
	}

	@Test
	public void profileRunsAndStopsFromTheList() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		wifi.setWifiEnabled(true);
		Profile2 quiet = profile("Quiet", "{t:wfs,so:false}", "{t:rgm,md:1}", "{t:vol,vl:{m:5}}", "{t:bns,ab:false,b2:0,bp:30}", "{t:tos,ms:'Quiet now'}");

		MainWnd main = Robolectric.buildActivity(MainWnd.class).setup().get();
		ProfileListFragment list = (ProfileListFragment) main.pagerAdapter.primaryFragment;
		int row = list.adapter.items.indexOf(quiet);
		list.list.scrollToPosition(row);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		list.list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn).performClick();
		runCommands();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// 30 % on Android's brightness curve, between the minimum 1 and the maximum 255.
		assertEquals(9, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals("Quiet now", ShadowToast.getTextOfLatestToast());
		assertTrue(pm.isUserProfile(quiet));
		assertNotNull(Shadows.shadowOf(nm).getNotification(("profile_" + quiet.id).hashCode()));

		// A second tap on the running profile's icon stops it.
		list.list.findViewHolderForAdapterPosition(list.adapter.items.indexOf(quiet)).itemView.findViewById(R.id.btn).performClick();
		runCommands();
		assertFalse(pm.isUserProfile(quiet));
		assertNull(Shadows.shadowOf(nm).getNotification(("profile_" + quiet.id).hashCode()));
		// Stopped, it may run again at once.
		assertEquals(0, pm.profileIndexMap.get(quiet.id));
	}

	@Test
	public void storedFormRoundTripsAndBrokenFormsAreRefused() throws Exception {
		Profile2 night = profile("Night", "{t:tos,ms:'Good night'}", "{t:pas,tm:5}", "{t:vol,vl:{r:0,m:3}}");
		night.notify = false;
		night.createdByRule = true;
		JSONObject stored = night.toJson();
		Profile2 read = Profile2.parseJson(stored.toString());
		assertEquals(stored.toString(), read.toJson().toString());
		assertFalse(read.dirty);
		for (BaseAction a : read.actionList) assertEquals(read, a.state);

		assertNull(Profile2.fromJson(night.id + 1, stored));
		assertNull(Profile2.parseJson(""));
		assertNull(Profile2.parseJson("{nm:"));
		JSONObject noNotify = new JSONObject(stored.toString());
		noNotify.remove("ni");
		assertNull(Profile2.parseJson(noNotify.toString()));
		// An action of a kind this version does not know is left out; the rest stay.
		JSONObject unknownKind = new JSONObject(stored.toString());
		unknownKind.getJSONArray("at").put(new JSONObject("{t:zzz}"));
		assertEquals(3, Profile2.parseJson(unknownKind.toString()).actionList.size());
	}

	@Test
	public void activationIsRefusedWithin550msAndActionsAfterAPauseRunLater() throws Exception {
		// A booted device: the app handles its alarms once it has initialised on BOOT_COMPLETED.
		Installed.booted();
		Profile2 steps = profile("Steps", "{t:tos,ms:before}", "{t:pas,tm:2}", "{t:tos,ms:after}");
		assertTrue(pm.runProfile(steps, null, false, false));
		runCommands();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("before", ShadowToast.getTextOfLatestToast());

		// Again at once: refused, nothing runs.
		pm.runProfile(steps, null, false, false);
		runCommands();
		assertEquals(1, ShadowToast.shownToastCount());

		// The actions after the pause wait for its alarm, 2 s on (by the wall clock the app reads
		// and by the looper clock of the alarm).
		assertEquals(1, ProfileTracker.SingletonHolder.INSTANCE.entries.size());
		Thread.sleep(2100);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Shadows.shadowOf(GlobalWorker.handler.getLooper()).idle();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		runCommands();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("after", ShadowToast.getTextOfLatestToast());

		// Past 550 ms from its last action the profile runs again.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		assertTrue(pm.runProfile(steps, null, false, false));
		runCommands();
		assertEquals(3, ShadowToast.shownToastCount());
	}
}
