/*
 * Helpers that look up another installed package through the PackageManager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class PackageUtils {

	public static boolean isAppStopped(CoreApp app, String pkg) {
		// The method returns true when the package is missing or no PackageManager is available,
		// as well as when the FLAG_STOPPED bit is set.
		boolean stopped = true;
		final PackageManager pm = app.getApplicationContext().getPackageManager();
		if (null != pm) {
			try {
				final int flags = pm.getApplicationInfo(pkg, 0).flags;
				stopped = 0 != (flags & ApplicationInfo.FLAG_STOPPED);
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		}
		return stopped;
	}

	public static CharSequence getAppLabel(Context ctx, String pkg) {
		// A missing package or PackageManager leaves the package name itself as the label.
		CharSequence label = pkg;
		final Context app = ctx.getApplicationContext();
		final PackageManager pm = app.getPackageManager();
		if (null != pm) {
			try {
				label = pm.getApplicationInfo(pkg, 0).loadLabel(pm);
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		}
		return label;
	}
}
