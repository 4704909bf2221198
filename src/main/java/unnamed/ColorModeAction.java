/*
 * Profile action that switches the display between normal, grayscale and inverted colors. It does
 * this by toggling the daltonizer and the secure inversion setting, then reads both back to check
 * the result. bindView reuses one OptionAction per view to offer the three modes. toJson and
 * parseJson round-trip the mode under key "md". copy snapshots the live mode only when it differs
 * from the stored one.
 */
package unnamed;

import android.provider.Settings;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ColorModeAction extends BaseAction {
	/**
	 * Expected to hold a ColorModes constant; any other value still serializes, shows as
	 * "UNKNOWN(n)" and makes isEnabled write nothing and return false.
	 */
	public int mode;

	public ColorModeAction() {
		// Grayscale is also the fallback that parseJson uses for null or unreadable JSON.
		this(ColorModes.MODE_GRAY_SCALE);
	}

	public ColorModeAction(int mode) {
		this.mode = mode;
	}

	@Override
	public final String getKey() {
		return "dcm";
	}

	@Override
	public final Feature getCondition() {
		return Feature.adb();
	}

	@Override
	public final String getName() {
		return BaseApp.getInstance().getString(R.string.action_display_color_mode);
	}

	@Override
	public final String getLabel() {
		return "DispColorMode";
	}

	@Override
	public final void appendLogDescription(BaseApp app, StringBuilder sb) {
		sb.append(getLabel());
		sb.append(", ");
		sb.append(ColorModes.getLabel(app, mode));
		sb.append("$\n");
	}

	@Override
	public final void bindView(EditProfileWnd wnd, int idx, EditProfileWnd settings,
						View v, Profile2 profile) {
		this.type = idx;
		Object holder = v.getTag();
		// A view that is already tagged keeps its holder, so the option lists are built only the
		// first time a view is bound.
		if (!(holder instanceof OptionAction)) {
			OptionAction optionHolder = new OptionAction(wnd, settings, v);
			holder = optionHolder;
			// Labels and values are matched by index, so both arrays must keep the same order.
			optionHolder.setEntriesAndValues(new CharSequence[]{
				wnd.getString(R.string.normal),
				wnd.getString(R.string.grayscale),
				wnd.getString(R.string.invert_colors),
			}, new int[]{
				ColorModes.MODE_NORMAL,
				ColorModes.MODE_GRAY_SCALE,
				ColorModes.MODE_INVERT_COLOR,
			});
			v.setTag(holder);
		}
		((OptionAction) holder).bind(this, profile);
	}

	@Override
	public final String getDescription() {
		CoreApp app = (CoreApp) BaseApp.getInstance();
		return ColorModes.getLabel(app, mode);
	}

	@Override
	public final JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("t", getKey());
			json.put("md", mode);
		} catch (JSONException e) {
			BaseApp.reportException("disp color mode", e);
			json = null;
		}
		return json;
	}

	@Override
	public final boolean isRunnable() {
		CoreApp app = (CoreApp) BaseApp.getInstance();
		return DeviceTasks.hasPermission(app);
	}

	@Override
	public final void onInit(PermissionSet permissionSet) {
		permissionSet.addPermission("android.permission.WRITE_SECURE_SETTINGS");
	}

	@Override
	public final boolean isEnabled() {
		CoreApp app = (CoreApp) BaseApp.getInstance();
		boolean res = false;
		// The do/while(false) lets each failed check break straight to the logging below with res
		// still false.
		do {
			if (!isRunnable()) {
				AppLog.log(app, "disp color mode: not supported by this system");
				break;
			}
			if (!DeviceTasks.hasPermission(app)) {
				AppLog.log(app, "disp color mode: no WRITE_SECURE_SETTINGS permission");
				break;
			}
			// Grayscale is driven by the daltonizer, inverted colors by the accessibility inversion setting
			switch (mode) {
			// Each branch reads the inversion flag before writing, so the secure setting is only
			// written when it actually changes.
			case ColorModes.MODE_NORMAL:
				DaltonizerSettings.setDaltonizerEnabled(app, false);
				if (Settings.Secure.getInt(app.getContentResolver(),
					"accessibility_display_inversion_enabled", 0) == 1) {
					Settings.Secure.putInt(app.getContentResolver(),
						"accessibility_display_inversion_enabled", 0);
				}
				break;
			case ColorModes.MODE_GRAY_SCALE:
				DaltonizerSettings.setDaltonizerEnabled(app, true);
				if (Settings.Secure.getInt(app.getContentResolver(),
					"accessibility_display_inversion_enabled", 0) == 1) {
					Settings.Secure.putInt(app.getContentResolver(),
						"accessibility_display_inversion_enabled", 0);
				}
				break;
			case ColorModes.MODE_INVERT_COLOR:
				DaltonizerSettings.setDaltonizerEnabled(app, false);
				if (Settings.Secure.getInt(app.getContentResolver(),
					"accessibility_display_inversion_enabled", 0) != 1) {
					Settings.Secure.putInt(app.getContentResolver(),
						"accessibility_display_inversion_enabled", 1);
				}
				break;
			}
			// Success is judged by reading the live state back. For example, if mode is 3 but the
			// daltonizer stays on, getCurrentMode returns 2, res is false and the log shows
			// "error. cur is grayscale".
			res = ColorModes.getCurrentMode() == mode;
		} while (false);

		app = (CoreApp) BaseApp.getInstance();
		String msg = ColorModes.getModeName(this.mode);
		// An empty suffix marks success in the logged line.
		String result = res ? "" : ", error. cur is " + ColorModes.getModeName(ColorModes.getCurrentMode());
		StringUtils.logResult(new StringBuilder("DispColorMode: ").append(msg), result, app);

		return res;
	}

	public static final class ColorModes {
		public static final int MODE_NORMAL = 1;
		public static final int MODE_GRAY_SCALE = 2;
		public static final int MODE_INVERT_COLOR = 3;

		/**
		 * The daltonizer is checked first, so when both grayscale and inversion are on this
		 * reports grayscale.
		 */
		public static int getCurrentMode() {
			CoreApp app = (CoreApp) BaseApp.getInstance();
			if (DaltonizerSettings.isDaltonizerEnabled(app)) {
				return MODE_GRAY_SCALE;
			} else if (Settings.Secure.getInt(app.getContentResolver(),
					"accessibility_display_inversion_enabled", 0) == 1) {
				return MODE_INVERT_COLOR;
			}
			return MODE_NORMAL;
		}

		public static final String getModeName(int mode) {
			switch (mode) {
			case MODE_NORMAL:
				return "normal";
			case MODE_GRAY_SCALE:
				return "grayscale";
			case MODE_INVERT_COLOR:
				return "inv_color";
			}
			return "unknown(" + mode + ")";
		}

		public static String getLabel(BaseApp app, int mode) {
			// Zero is kept as "no resource found", which triggers the UNKNOWN fallback below.
			int res = 0;
			switch (mode) {
			case MODE_NORMAL:
				res = R.string.normal;
				break;
			case MODE_GRAY_SCALE:
				res = R.string.grayscale;
				break;
			case MODE_INVERT_COLOR:
				res = R.string.invert_colors;
				break;
			}
			String label = res != 0 ? app.getString(res) : "UNKNOWN(" + mode + ")";
			return label;
		}
	}

	@Override
	public final BaseAction parseJson(JSONObject json) {
		BaseAction action = null;
		do {
			// A missing JSON object yields the default grayscale action instead of null.
			if (json == null) {
				action = new ColorModeAction();
				break;
			}
			try {
				// Only "md" is read; a missing or non-integer value throws and falls back to
				// grayscale.
				int mode = json.getInt("md");
				action = new ColorModeAction(mode);
			} catch (JSONException e) {
				BaseApp.reportException("parse disp color mode", e);
				action = new ColorModeAction();
			}
		} while (false);
		return action;
	}

	@Override
	public final BaseAction copy() {
		BaseAction res = null;
		// Returns null when the system already shows this action's mode. Otherwise it returns a
		// new action for the live mode: with this.mode 2 and the display normal, the result is
		// ColorModeAction(1).
		int mode = ColorModes.getCurrentMode();
		do {
			if (mode == this.mode) {
				break;
			}
			res = new ColorModeAction(mode);
		} while (false);

		return res;
	}
}
