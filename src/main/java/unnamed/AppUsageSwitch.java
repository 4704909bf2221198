/*
 * Toggle action that asks an installed companion uninstaller package to switch its app-usage
 * feature on or off by broadcast. Support depends on finding that package at an accepted version.
 * apply sends the switch state together with this app's package and display name, and invert asks
 * the package for its current state. The JSON form stores the flag under "so".
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUsageSwitch extends BaseToggleSetting {
	@Override
	public String getTitle() {
		return "AppUsageSwitch";
	}

	public AppUsageSwitch(boolean enable) {
		enabled = enable;
	}

	@Override
	public String getTypeName() {
		Random random = CoreApp.random;
		CoreApp coreApp = (CoreApp) BaseApp.getInstance();
		
		return coreApp.getString(R.string.action_enable_app_usage);
	}

	@Override
	public String getKey() {
		return "aue";
	}

	/**
	 * A null JSON object, or a missing or non-boolean "so" value, yields a disabled action; a
	 * parse error is reported before that fallback.
	 */
	@Override
	public BaseAction parseJson(JSONObject json) {
		AppUsageSwitch appUsageSwitch;
		if (null == json) {
			appUsageSwitch = new AppUsageSwitch(false);
		} else {
			try {
				appUsageSwitch = new AppUsageSwitch(json.getBoolean("so"));
			} catch (JSONException jsonException) {
				BaseApp.reportException("parse App Usage", jsonException);
				appUsageSwitch = new AppUsageSwitch(false);
			}
		}
		
		return appUsageSwitch;
	}

	/**
	 * The candidates are tried in a fixed order, and the first that passes the version check wins,
	 * so the pro package is preferred over the plain and debug ones. Returns null when none pass.
	 */
	public static String findUninstallerPackage() {
		Random random = CoreApp.random;
		CoreApp coreApp = (CoreApp) BaseApp.getInstance();
		PackageManager packageManager = coreApp.getPackageManager();
		String result;

		if (getUninstallerPackageInfo(packageManager, "com.lorsaza.gphone.uninstaller.pro") != null) {
			result = "com.lorsaza.gphone.uninstaller.pro";
		} else if (getUninstallerPackageInfo(packageManager, "com.lorsaza.gphone.uninstaller") != null) {
			result = "com.lorsaza.gphone.uninstaller";
		} else if (getUninstallerPackageInfo(packageManager, "com.lorsaza.gphone.uninstaller.debug") != null) {
			result = "com.lorsaza.gphone.uninstaller.debug";
		} else {
			result = null;
		}
		
		return result;
	}
	
	public static PackageInfo getUninstallerPackageInfo(PackageManager packageManager, String packageName) {
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			// Only the last five decimal digits of versionCode are compared: 1004360 gives 4360
			// and passes, while 1004349 gives 4349 and fails. Any exception, including a package
			// that is not installed, falls through to null.
			if (packageInfo != null && packageInfo.versionCode % 100000 >= 4350) return packageInfo;
		} catch (Exception ignored) {
		}
		
		return null;
	}

	@Override
	public Feature getFeature() {
		return Feature.appUsage();
	}

	@Override
	public boolean apply() {
		// When no package is found the broadcast is skipped and result stays false, so an enabled
		// action logs "set App Usage on, error".
		boolean enabledVal = enabled;
		boolean result = false;
		if (findUninstallerPackage() != null) {
			Random random = CoreApp.random;
			CoreApp coreApp = (CoreApp) BaseApp.getInstance();
			Intent intent = new Intent("com.lorsaza.gphone.uninstaller.RemoteControlAction");
			intent.setPackage(findUninstallerPackage());
			intent.putExtra("pkg_name", coreApp.getPackageName());
			intent.putExtra("app_name", coreApp.getDisplayName());
			intent.putExtra("cmd", "app");
			intent.putExtra("switch", enabledVal);
			result = SafeComponentCalls.sendBroadcast(coreApp, intent);
		}
		
		Random random2 = CoreApp.random;
		CoreApp coreApp2 = (CoreApp) BaseApp.getInstance();
		StringBuilder title = new StringBuilder();
		
		title.append("set App Usage ");
		title.append(enabled ? "on" : "off");
		
		StringUtils.logResult(title, result ? ", ok" : ", error", coreApp2);
		
		return result;
	}

	@Override
	public boolean isSupported() {
		return findUninstallerPackage() != null;
	}

	@Override
	public BaseAction invert() {
		String packageName = findUninstallerPackage();
		
		// Asks the package for its current "app" value; the first returned element is read as a
		// Boolean.
		Object[] values = ThirdPartyApiHelper.sendCommand(
				packageName, 
				"com.lorsaza.gphone.uninstaller.RemoteControlAction", 
				null, 
				"app", 
				null, 
				"val", 
				null);
		
		BaseAction result = null;
		if (null != values) {
			Boolean value = (Boolean) values[0];
			
			// An inverse action is built only when the reported state is known and differs from
			// this one. A null reply, a null first element or an equal state gives null.
			if (value != null && value != enabled) result = new AppUsageSwitch(value);
		}
		
		return result;
	}
}
