package unnamed;

import com.lorsaza.gphone.ap.main.Installed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.lorsaza.gphone.ap.loc.Place;
import com.google.android.gms.awareness.SnapshotClient;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.ap.srvc.BgFenceSrvc;
import com.lorsaza.gphone.ap.srvc.BgSrvc;

/**
 * Place, Wi-Fi, Bluetooth and cell tower conditions flip on the system's events and the
 * engine runs the rule's profile ("Meeting"); unlisted places, networks, devices and towers don't.
 * Wi-Fi on/off and the detected activity run the rule's profile and stop it ("Night").
 */
@RunWith(RobolectricTestRunner.class)
// PhoneStateRecv listens through the telephony service of the first application in the process,
// so the cell test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaceRadioCondTest {
	private Application app;
	private Profile2 meeting;
	private final RuleManager rules = RuleManager.ProfileRegistryHolder.INSTANCE;

	@Before
	public void bootWithRulesEnabled() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACTIVITY_RECOGNITION);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_rule", true).commit();
		for (String feature : new String[] {PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_TELEPHONY,
				PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_WIFI}) {
			Shadows.shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
		}
		// the managers outlive each test's application: the rules of the tests before go
		for (Profile r : new ArrayList<>(rules.getRules())) rules.deleteRule(r);
		Installed.booted();
		Robolectric.buildService(BgSrvc.class).create();
		meeting = ProfileManager.SingletonHolder.INSTANCE.findProfileByName("Meeting");
	}

	private Profile addRule(ConditionBase cond) {
		Profile rule = rules.createRule(0, false, false);
		rule.conds.add(cond);
		rule.profileStart = meeting.id;
		// when the rule stops, "Night" runs
		rule.profileEnd = ProfileManager.SingletonHolder.INSTANCE.findProfileByName("Night").id;
		rule.enabled = true;
		rule.dirty = true;
		rule.saveIfDirty();
		settle(false);
		return rule;
	}

	/**
	 * Lets the debounced rule check, the command thread and the background workers finish; the
	 * main looper keeps running, since those threads wait on Play services callbacks delivered there.
	 */
	private boolean settle(boolean awaited) {
		// three rounds, and more while the outcome awaited is not there yet: on a loaded machine the coroutine threads lag
		for (int i = 0; i < 3 || (i < 30 && meetingRuns() != awaited); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			for (int j = 0; j < 100; j++) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).isIdle()
						&& Shadows.shadowOf(GlobalWorker.handler.getLooper()).isIdle()) {
					break;
				}
			}
		}
		return meetingRuns();
	}

	private boolean meetingRuns() {
		Profile2 last = ProfileManager.getLastActivatedProfile(app);
		return last != null && last.id == meeting.id;
	}

	private void wifi(String ssid) {
		NetworkInfo ni = ssid == null
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		Shadows.shadowOf(info).setSSID(ssid == null ? WifiManager.UNKNOWN_SSID : ssid);
		Shadows.shadowOf(wm).setConnectionInfo(info);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
	}

	@Test
	public void wifiConnectToAListedSsidRunsTheRuleProfile() {
		addRule(new ConnCondition(true, false, new ArrayList<>(Arrays.asList("Home", "Office"))));
		wifi("Cafe");
		assertFalse(settle(false));
		wifi(null);
		wifi("Office");
		assertTrue(settle(true));
	}

	/** Wi-Fi is switched as the system does it: each state it passes through is announced by a sticky broadcast. */
	private void wifiSwitch(int... states) {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		for (int state : states) {
			Intent changed = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, wm.getWifiState());
			Shadows.shadowOf(wm).setWifiState(state);
			app.sendStickyBroadcast(changed.putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		}
	}

	@Test
	public void wifiTurnedOffAndOnStopsAndRunsTheRuleProfile() {
		Profile rule = addRule(new WifiOptCondition(true));
		assertTrue(rules.isRunning(rule));
		wifiSwitch(WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_DISABLED);
		assertFalse(settle(false));
		assertFalse(rules.isRunning(rule));
		wifiSwitch(WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED);
		assertTrue(settle(true));
		assertTrue(rules.isRunning(rule));
	}

	@Test
	public void listedBluetoothDeviceConnectRunsTheRuleProfile() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Shadows.shadowOf(adapter).setEnabled(true);
		BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
		BluetoothDevice speaker = adapter.getRemoteDevice("00:11:22:33:44:66");
		Shadows.shadowOf(car).setName("Car");
		Shadows.shadowOf(speaker).setName("Speaker");
		Shadows.shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(car, speaker)));
		addRule(new BtConnCondition(true, false, new ArrayList<>(Arrays.asList("Car", "Watch"))));
		Shadows.shadowOf(speaker).setConnected(true);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
		assertFalse(settle(false));
		Shadows.shadowOf(car).setConnected(true);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
		assertTrue(settle(true));
	}

	private static CellInfo lte(int ci, int tac) {
		return CellInfoLteBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("26").setCi(ci).setTac(tac).build()).build();
	}

	@Test
	public void cellChangeToAListedTowerRunsTheRuleProfile() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Shadows.shadowOf(tm).setNetworkOperator("31026");
		addRule(new CellTowerConnCondition(new ArrayList<>(Arrays.asList("LTE:31026:1234:77", "LTE:31026:1235:77")), true, false));
		Shadows.shadowOf(tm).setAllCellInfo(Collections.singletonList(lte(999, 5)));
		assertFalse(settle(false));
		Shadows.shadowOf(tm).setAllCellInfo(Collections.singletonList(lte(1234, 77)));
		assertTrue(settle(true));
		// "Disconnected from" a listed tower fails while the device is on it, also beside an unlisted one.
		Shadows.shadowOf(tm).setAllCellInfo(Arrays.asList(lte(1234, 77), lte(999, 5)));
		assertTrue(settle(true));
		assertFalse(new CellTowerConnCondition(new ArrayList<>(Collections.singletonList("LTE:31026:1234:77")), false, false).matches());
	}

	private static Place place(String name, double lat, double lng, int radius) {
		Place p = new Place();
		p.name = name;
		p.latitude = lat;
		p.longitude = lng;
		p.accuracy = radius;
		return p;
	}

	/** The device is at lat/lng, and Awareness reports the place's fence as entered or left. */
	private void moveTo(double lat, double lng, Place place, int state) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAccuracy(20);
		loc.setTime(System.currentTimeMillis());
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		fence(GeofenceRequest.keyForPlace(place), state);
	}

	/** Awareness reports the fence's state to BgFenceSrvc. */
	private void fence(String key, int state) {
		Intent fired = new Intent(app, BgFenceSrvc.class).setAction("com.lorsaza.gphone.ap.srvc.AwarenessAlarm").putExtra("_id", key)
				.putExtra(FenceState.EXTRA_KEY, key).putExtra(FenceState.EXTRA_CURRENT, state);
		// An IntentService handles its intent on a worker thread; that thread waits for Play services
		// callbacks on the main thread, so the main looper keeps running meanwhile.
		BgFenceSrvc srvc = Robolectric.buildService(BgFenceSrvc.class, fired).create().get();
		Thread worker = new Thread(() -> srvc.onHandleIntent(fired));
		worker.start();
		while (worker.isAlive()) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void locationInsideAPlaceRadiusRunsTheRuleProfile() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Place home = place("Home", 25.0, 121.0, 200);
		Place work = place("Work", 25.1, 121.1, 300);
		addRule(new LocationCondition(new ArrayList<>(Arrays.asList(home, work)), true));
		moveTo(25.05, 121.05, work, FenceState.FALSE);
		assertFalse(settle(false));
		moveTo(25.1005, 121.1, work, FenceState.TRUE);
		assertTrue(settle(true));
	}

	/** The device detects the activity, and Awareness reports the activity fence as met. */
	private void detect(int activity, String fence) {
		SnapshotClient.setDetectedActivity(new ActivityRecognitionResult(new DetectedActivity(activity, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
		fence(fence, FenceState.TRUE);
	}

	@Test
	public void detectedActivityRunsAndStopsTheActivityRule() {
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Profile rule = addRule(new MyActivityCond(4)); // driving
		detect(DetectedActivity.IN_VEHICLE, PlaceFenceType.makeFilter(DetectedActivity.IN_VEHICLE, 1));
		assertTrue(settle(true));
		assertTrue(rules.isRunning(rule));
		// the app asks for the activity at most once in 5 s
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		detect(DetectedActivity.WALKING, PlaceFenceType.makeFilter(DetectedActivity.IN_VEHICLE, 2));
		assertFalse(settle(false));
		assertFalse(rules.isRunning(rule));
	}

	/** Location conditions ask Play services for fence states, which answer on the main thread. */
	private static boolean onWorker(ConditionBase cond) throws Exception {
		FutureTask<Boolean> task = new FutureTask<>(cond::matches);
		new Thread(task).start();
		while (!task.isDone()) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return task.get();
	}

	@Test
	public void matchingRules() throws Exception {
		// Wi-Fi: SSIDs match ignoring case; "not connected to" inverts; "any" ignores the list.
		wifi("office");
		assertTrue(new ConnCondition(true, false, new ArrayList<>(Arrays.asList("Home", "Office"))).matches());
		assertFalse(new ConnCondition(false, false, new ArrayList<>(Arrays.asList("Home", "Office"))).matches());
		assertTrue(new ConnCondition(true, true, null).matches());
		assertFalse(new ConnCondition(true, false, null).matches());
		wifi(null);
		assertFalse(new ConnCondition(true, true, null).matches());
		assertTrue(new ConnCondition(false, false, new ArrayList<>(Arrays.asList("Home"))).matches());

		// Bluetooth: "disconnected from" holds while any listed device is not connected.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Shadows.shadowOf(adapter).setEnabled(true);
		BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
		Shadows.shadowOf(car).setName("Car");
		Shadows.shadowOf(car).setConnected(true);
		Shadows.shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(car)));
		assertTrue(new BtConnCondition(false, false, new ArrayList<>(Arrays.asList("Car", "Watch"))).matches());
		assertFalse(new BtConnCondition(false, false, new ArrayList<>(Collections.singletonList("Car"))).matches());
		Shadows.shadowOf(adapter).setEnabled(false);
		assertFalse(new BtConnCondition(true, false, new ArrayList<>(Collections.singletonList("Car"))).matches());

		// Cell: no registered operator means not connected to any tower.
		assertFalse(new CellTowerConnCondition(null, true, true).matches());

		// Place: within means a distance up to the radius; "outside" inverts; no places never holds.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(48.0);
		loc.setLongitude(11.0);
		loc.setAccuracy(10);
		loc.setTime(System.currentTimeMillis());
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		Place near = place("Near", 48.001, 11.0, 0);
		near.accuracy = (int) Math.ceil(near.distanceTo(48.0, 11.0));
		Place tight = place("Tight", 48.001, 11.0, near.accuracy - 1);
		assertTrue(onWorker(new LocationCondition(new ArrayList<>(Collections.singletonList(near)), true)));
		assertFalse(onWorker(new LocationCondition(new ArrayList<>(Collections.singletonList(tight)), true)));
		assertTrue(onWorker(new LocationCondition(new ArrayList<>(Collections.singletonList(tight)), false)));
		assertFalse(onWorker(new LocationCondition(null, true)));
	}
}
