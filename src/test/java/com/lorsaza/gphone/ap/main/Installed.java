package com.lorsaza.gphone.ap.main;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemProperties;

import com.lorsaza.gphone.ap.setup.SetupFragment;
import com.lorsaza.gphone.ap.srvc.InitAppWorker;
import com.lorsaza.gphone.ap.srvc.SysRecv;

/**
 * What Robolectric leaves out of a device the app is installed on: the package's signing certificate,
 * which every installed package has and the lists read (a made-up one, which matches none of the
 * app's signature checks), and a completed boot; for tests that begin past the first run, what the
 * setup wizard leaves.
 */
public final class Installed {
	/** The device has booted: SysRecv starts the app's init on BOOT_COMPLETED and drops other events until it is done. */
	public static void booted() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSystemProperties.override("sys.boot_completed", "1");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, SysRecv.class));
		for (int i = 0; i < 400 && !InitAppWorker.isInitialized(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		if (!InitAppWorker.isInitialized()) throw new AssertionError("the app's init did not finish");
	}

	/** The first-run wizard was finished before: the description was shown, the permission page answered and battery optimisation turned off. */
	public static void setUpDone() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SetupFragment.PermissionChecks.PREF_DESC_SHOWN, true).commit();
		app.getSharedPreferences("BgCmdFgSrvc", 0).edit().putBoolean("s", true).commit();
		Shadows.shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
	}

	public static void signed() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signingInfo = new SigningInfo();
		Shadows.shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature("308201")});
	}
}
