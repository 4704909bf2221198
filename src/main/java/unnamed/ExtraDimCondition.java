/*
 * Action that switches the system "extra dim" feature by writing the
 * reduce_bright_colors_activated secure setting. apply writes 1 or 0 only on Android 12 or newer
 * when DeviceTasks.hasPermission passes; otherwise it logs that the system lacks support and
 * returns false. In either case it logs the outcome. The action has no inverse, is not
 * displayable, and parses from key "so", defaulting to on.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

final public class ExtraDimCondition extends BaseToggleSetting {
	public ExtraDimCondition(boolean on) {
		enabled = on;
	}

	@Override
	public boolean isSupported() {
		boolean supported;
		// Below Android 12 the action is unsupported without checking permission.
		if (DeviceInfoUtils.isAndroid12OrNewer()) {
			Random random = CoreApp.random;
			supported = DeviceTasks.hasPermission((CoreApp) BaseApp.getInstance());
		} else {
			supported = false;
		}
		return supported;
	}

	@Override
	public boolean apply() {
		boolean rc;
		// Maps the flag to the setting's integer form: on gives 1, off gives 0.
		int enable = enabled ? 1 : 0;

		Random random = CoreApp.random;
		Context context = (CoreApp) BaseApp.getInstance();
		if (DeviceInfoUtils.isAndroid12OrNewer() && DeviceTasks.hasPermission((CoreApp) BaseApp.getInstance())) {
			// putInt reports whether the write succeeded; it needs WRITE_SECURE_SETTINGS, which
			// addPermissions requests.
			rc = Settings.Secure.putInt(context.getContentResolver(), "reduce_bright_colors_activated", enable);
		} else {
			AppLogHelper.logInfo(context, "extra dim: system not support");
			rc = false;
		}

		CoreApp app = (CoreApp) BaseApp.getInstance();
		StringBuilder msg = new StringBuilder();
		msg.append("set extra dim ");
		msg.append(enabled ? "on" : "off");
		// Logs, for example, "set extra dim off, error" after a failed write.
		StringUtils.logResult(msg, rc ? ", ok" : ", error", app);
		return rc;
	}

	@Override
	public BaseAction invert() {
		// No inverse action exists.
		return null;
	}

	@Override
	public boolean isDisplayable() {
		return false;
	}

	@Override
	public Feature getFeature() {
		// On Android 12 or newer the feature is reported as needing adb; older systems are
		// reported as unsupported.
		return DeviceInfoUtils.isAndroid12OrNewer() ? Feature.adb() : Feature.sysNotSupported();
	}

	@Override
	public String getTitle() {
		Random random = CoreApp.random;
		return BaseApp.getInstance().getString(R.string.action_extra_dim_switch);
	}

	@Override
	public void addPermissions(PermissionSet ps) {
		ps.addPermission("android.permission.WRITE_SECURE_SETTINGS");
	}

	@Override
	public String getTypeName() {
		return "ExtraDimSwitch";
	}

	@Override
	public String getKey() {
		return "edm";
	}

	@Override
	public BaseAction parseJson(JSONObject json) {
		ExtraDimCondition other;
		if (null == json) {
			// Null input yields an action that turns extra dim on.
			other = new ExtraDimCondition(true);
		} else {
			try {
				other = new ExtraDimCondition(json.getBoolean("so"));
			} catch (JSONException e) {
				BaseApp.reportException("parse extra dim", e);
				other = new ExtraDimCondition(true);
			}
		}
		return other;
	}
}
