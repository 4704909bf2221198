package com.lorsaza.gphone.ap.main;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * What Robolectric's package manager leaves out of the app's install: a signing certificate, which
 * every installed package has and the lists read. It is a made-up certificate that matches none of
 * the app's signature checks.
 */
public final class Installed {
	public static void signed() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signingInfo = new SigningInfo();
		Shadows.shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature("308201")});
	}
}
