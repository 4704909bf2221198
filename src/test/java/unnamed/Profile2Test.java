package unnamed;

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

import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWndTest;
import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.aprofile.R;

/** J04: a profile runs and stops from MainWnd's list, its actions changing the device's settings. */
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
}
