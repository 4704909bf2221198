package com.lorsaza.gphone.ap.srvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import com.lorsaza.gphone.ap.wnd.NfcTag.AddNfcTagWnd;
import com.lorsaza.gphone.ap.wnd.NfcTag.ReadNfcTagWnd;

import unnamed.AppOpenedCondition;
import unnamed.CallStateCondition;
import unnamed.NfcHelper;
import unnamed.NfcTagCondition;
import unnamed.Profile;
import unnamed.RuleManager;

/** NFC tags and the call-state and app-in-front conditions, fed by the system's events. */
@RunWith(RobolectricTestRunner.class)
public class ConditionEventsTest {

	/** A tag as the NFC service hands it over: its id and the NDEF message written on it. */
	public static Tag tag(byte[] id, String uri) {
		Bundle ndef = new Bundle();
		ndef.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createUri(uri)));
		ndef.putInt("ndefmaxlength", 128);
		ndef.putInt("ndefcardstate", 2);
		ndef.putInt("ndeftype", 2);
		return Tag.createMockTag(id, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0);
	}

	/** Scans tag as the system does: ReadNfcTagWnd is started with NDEF_DISCOVERED. */
	private static void scan(Application app, Tag tag, String uri) throws InterruptedException {
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(uri)).setClass(app, ReadNfcTagWnd.class)
				.putExtra(NfcAdapter.EXTRA_TAG, tag);
		Robolectric.buildActivity(ReadNfcTagWnd.class, intent).setup();
		read();
	}

	/** Lets NfcTagFragment read the tag on its worker thread and hand the result back on the main thread. */
	private static void read() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		NotyListenerSrvcTest.settle();
	}

	@Test
	public void scannedSavedTagSatisfiesItsNfcCondition() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		NotyListenerSrvcTest.bootWithRulesOn(app);
		NfcHelper.NfcTag desk = new NfcHelper.NfcTag("0A0B0C0D", "aprofiles://tag/Desk", null);
		Profile rule = NotyListenerSrvcTest.ruleFor(new NfcTagCondition(new ArrayList<>(Arrays.asList(desk))));
		RuleManager rm = RuleManager.ProfileRegistryHolder.INSTANCE;
		scan(app, tag(new byte[] {1, 2, 3, 4}, "aprofiles://tag/Car"), "aprofiles://tag/Car");
		assertFalse(rm.isRunning(rule));
		scan(app, tag(new byte[] {10, 11, 12, 13}, "aprofiles://tag/Desk"), "aprofiles://tag/Desk");
		assertTrue(rm.isRunning(rule));
	}

	@Test
	public void addNfcTagWndReturnsTheTagTappedWhileItIsShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		ActivityController<AddNfcTagWnd> wnd = Robolectric.buildActivity(AddNfcTagWnd.class).setup();
		// the system hands a tapped tag to the window in front through its foreground dispatch
		wnd.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
				tag(new byte[] {10, 11, 12, 13}, "aprofiles://tag/Desk")));
		read();
		assertTrue(wnd.get().isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wnd.get()).getResultCode());
		Intent result = Shadows.shadowOf(wnd.get()).getResultIntent();
		assertEquals("0A0B0C0D", result.getStringExtra(AddNfcTagWnd.EXTRA_ID));
		assertEquals("aprofiles://tag/Desk", result.getStringExtra(AddNfcTagWnd.EXTRA_NAME));
	}

	@Test
	public void incomingCallFlipsTheCallStateCondition() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		NotyListenerSrvcTest.bootWithRulesOn(app);
		Profile rule = NotyListenerSrvcTest.ruleFor(new CallStateCondition(2));
		RuleManager rm = RuleManager.ProfileRegistryHolder.INSTANCE;
		NotyListenerSrvcTest.settle();
		assertFalse(rm.isRunning(rule));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		NotyListenerSrvcTest.settle();
		assertNotNull(PhoneCallRecv.instance);
		assertTrue(rm.isRunning(rule));
	}

	/** The companion app that tells the top app: it answers the app's ordered "get_top_app" broadcast. */
	private static final class Companion extends BroadcastReceiver {
		String topApp;
		int calls;

		@Override
		public void onReceive(Context context, Intent intent) {
			calls++;
			Bundle extras = new Bundle();
			extras.putString("val", topApp);
			setResult(Activity.RESULT_OK, null, extras);
		}
	}

	@Test
	public void appComingToTheFrontFlipsTheAppCondition() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo companionInfo = new PackageInfo();
		companionInfo.packageName = "com.lorsaza.gphone.uninstaller";
		companionInfo.versionCode = 4110;
		Shadows.shadowOf(app.getPackageManager()).installPackage(companionInfo);
		Companion companion = new Companion();
		companion.topApp = "com.other";
		app.createPackageContext(companionInfo.packageName, 0).registerReceiver(companion,
				new IntentFilter("com.lorsaza.gphone.uninstaller.RemoteControlAction"), Context.RECEIVER_EXPORTED);
		NotyListenerSrvcTest.bootWithRulesOn(app);
		AppOpenedCondition cond = new AppOpenedCondition(true, new ArrayList<>(Arrays.asList("com.game")), new ArrayList<>(Arrays.asList("Game")));
		Profile rule = NotyListenerSrvcTest.ruleFor(cond);
		RuleManager rm = RuleManager.ProfileRegistryHolder.INSTANCE;
		pump();
		assertTrue(companion.calls > 0);
		assertFalse(rm.isRunning(rule));
		companion.topApp = "com.game";
		app.sendBroadcast(new Intent().setClass(app, TopAppChangedRecv.class));
		pump();
		assertTrue(rm.isRunning(rule));
	}

	@Test
	public void nfcCallAndAppConditionRules() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		// a tag written by the app is known by the name in its URI, whatever its id; a plain tag by its id
		NfcHelper.NfcTag.saveLastTag(0, "FF01", "aprofiles://tag/Desk", null);
		assertTrue(new NfcTagCondition(new ArrayList<>(Arrays.asList(new NfcHelper.NfcTag("0A0B", "aprofiles://tag/Desk", null)))).matches());
		assertFalse(new NfcTagCondition(new ArrayList<>(Arrays.asList(new NfcHelper.NfcTag("FF01", null, null)))).matches());
		NfcHelper.NfcTag.saveLastTag(0, "FF01", null, null);
		assertTrue(new NfcTagCondition(new ArrayList<>(Arrays.asList(new NfcHelper.NfcTag("FF01", null, null)))).matches());
		// an empty list never holds; no list at all is not set up
		assertFalse(new NfcTagCondition(new ArrayList<>()).matches());
		assertFalse(new NfcTagCondition(null).isValid());
		// call state bits: 1 idle, 2 ringing, 4 off-hook
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		assertTrue(new CallStateCondition(5).matches());
		Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555");
		assertTrue(new CallStateCondition(5).matches());
		assertFalse(new CallStateCondition(2).matches());
		// without the companion app no top app is known: only "leaves the front" holds
		ArrayList<String> game = new ArrayList<>(Arrays.asList("com.game"));
		assertFalse(new AppOpenedCondition(true, game, game).matches());
		assertTrue(new AppOpenedCondition(false, game, game).matches());
		assertFalse(new AppOpenedCondition(true, game, game).isValid());
	}

	@Test
	public void tagNamedWithAPercentSignOrWithNoNameIsRead() {
		// the app writes the name "100%" as aprofiles://tag/100%25; a tag with no name is known by its id
		assertEquals("100%", new NfcHelper.NfcTag("0A0B", "aprofiles://tag/100%25", null).name);
		assertEquals("0A0B", new NfcHelper.NfcTag("0A0B", "aprofiles://tag", null).name);
	}

	/** Lets the rule check wait on the companion's answer while the main thread delivers it. */
	private static void pump() throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(15);
		}
	}
}
