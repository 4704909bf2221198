/*
 * Lists the permissions the app may need and explains, for each one, which actions and conditions
 * ask for it. The static initializer registers each permission with PermissionRegistry, some only
 * on matching devices or Android releases. The constructor fills itemsByPermission by asking every
 * registered action and condition for its permissions, and getDescription turns one entry of that
 * map into display text. onCreate applies the theme and status bar color before the base class
 * builds the screen.
 */
package com.lorsaza.gphone.ap.wnd;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.collection.ArraySet;
import androidx.collection.MutableScatterMap;
import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterSetKt;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import java.util.List;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import unnamed.ActionRegistry;
import unnamed.AnalyticsTracker;
import unnamed.BaseAction;
import unnamed.BaseApp;
import unnamed.ConditionBase;
import unnamed.ConditionRegistry;
import unnamed.DeviceInfoUtils;
import unnamed.DoNotDisturbUtil;
import unnamed.FragmentHelper;
import unnamed.NotificationAccess;
import unnamed.PermissionRegistry;
import unnamed.PermissionSet;
import unnamed.PermissionsBaseWnd;
import unnamed.StatusBarColors;
import unnamed.StringUtils2;
import unnamed.SystemBars;

public final class ManagePermissionsWnd extends PermissionsBaseWnd {
	/**
	 * Maps a permission name to the BaseAction and ConditionBase objects that request it; it is
	 * filled in the constructor and read by getDescription.
	 */
	public final MutableScatterMap<String, MutableScatterSet<Object>> itemsByPermission = new MutableScatterMap<>();

	static {
		// This block runs once when the class loads, so the application instance must already
		// exist and be a CoreApp, or the cast throws ClassCastException. Preferences and device
		// checks are read only at that moment.
		Context app = (CoreApp) BaseApp.getInstance();
		// This is the only registration whose boolean argument can be true, which happens when
		// isAndroid12OrNewer is false and the "enable_rule" preference is false or unset.
		PermissionRegistry.register(android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
				app.getString(R.string.perm_ignore_battery_optimizations), Build.VERSION_CODES.M, 0,
				!DeviceInfoUtils.isAndroid12OrNewer()
				&& !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_rule", false), 8);
		if (NotificationAccess.isSupportedDevice()) {
			PermissionRegistry.register("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE",
					app.getString(R.string.perm_noty_access), Build.VERSION_CODES.LOLLIPOP,
					0, false, 24);
		}
		if (DoNotDisturbUtil.isSupported()) {
			PermissionRegistry.register(android.Manifest.permission.ACCESS_NOTIFICATION_POLICY,
					app.getString(R.string.perm_noty_policy_access), Build.VERSION_CODES.N,
					0, false, 24);
		}
		PermissionRegistry.register(android.Manifest.permission.POST_NOTIFICATIONS,
				app.getString(R.string.bl_show_notifications_desc), Build.VERSION_CODES.O,
				0, false, 24);
		
		PermissionRegistry.register(android.Manifest.permission.WRITE_SETTINGS,
				app.getString(R.string.perm_write_settings), 0, 0, false, 28);
		PermissionRegistry.register(android.Manifest.permission.SYSTEM_ALERT_WINDOW,
				app.getString(R.string.perm_system_alert_window), 0, 0, false, 28);
		// READ_EXTERNAL_STORAGE is skipped when targetsAndroid13 is true. WRITE_EXTERNAL_STORAGE
		// is always registered and is the one entry passing Build.VERSION_CODES.P as the fourth
		// argument.
		if (!DeviceInfoUtils.targetsAndroid13(app)) {
			PermissionRegistry.register(android.Manifest.permission.READ_EXTERNAL_STORAGE,
					app.getString(R.string.perm_external_storage), 0, 0, false, 28);
		}
		PermissionRegistry.register(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				app.getString(R.string.perm_external_storage),
				0, Build.VERSION_CODES.P, false, 20);
		PermissionRegistry.register(android.Manifest.permission.READ_CALENDAR,
				app.getString(R.string.perm_calendar), 0, 0, false, 28);
		PermissionRegistry.register(android.Manifest.permission.ACCESS_FINE_LOCATION,
				app.getString(R.string.perm_location), 0, 0, false, 28);
		PermissionRegistry.register(android.Manifest.permission.ACCESS_COARSE_LOCATION,
				app.getString(R.string.perm_location), 0, 0, false, 28);
		// Background location is registered only when isAndroid10OrNewer is true. When
		// isAndroid11OrNewer is true and the system label for the background option is not empty,
		// its description gains a sentence naming that label in bold.
		if (DeviceInfoUtils.isAndroid10OrNewer()) {
			CharSequence desc = app.getString(R.string.perm_background_location);
			if (DeviceInfoUtils.isAndroid11OrNewer()) {
				CharSequence backgroundPermissionOptionLabel =
						app.getPackageManager().getBackgroundPermissionOptionLabel();
				if (!TextUtils.isEmpty(backgroundPermissionOptionLabel)) {
					// Line breaks become <br/> and the label is wrapped in <b>, so the text passed
					// to HtmlCompat.fromHtml is markup.
					desc = HtmlCompat.fromHtml(StringUtils2.replaceAll(
							desc + " "
									+ app.getString(R.string.bg_location_permission_desc,
									"<b>" + backgroundPermissionOptionLabel + "</b>"), "\n", "<br/>"), HtmlCompat.FROM_HTML_MODE_LEGACY);
				}
			}
			PermissionRegistry.register(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION, desc,
					Build.VERSION_CODES.Q, 0, false, 24);
		}
		if (DeviceInfoUtils.isAndroid12OrNewer()) {
			PermissionRegistry.register(android.Manifest.permission.BLUETOOTH_CONNECT,
					app.getString(R.string.perm_bt_connect),
					Build.VERSION_CODES.S, 0, false, 24);
			PermissionRegistry.register(android.Manifest.permission.BLUETOOTH_SCAN,
					app.getString(R.string.perm_bt_scan),
					Build.VERSION_CODES.S, 0, false, 24);
		}
		PermissionRegistry.register(android.Manifest.permission.READ_PHONE_STATE,
				app.getString(R.string.perm_read_phone_state), 0, 0, false, 28);
		PermissionRegistry.register(android.Manifest.permission.CALL_PHONE, app.getString(R.string.perm_call_phone),
				0, 0, false, 28);
		PermissionRegistry.register(android.Manifest.permission.SEND_SMS, app.getString(R.string.perm_send_sms),
				0, 0, false, 28);
		PermissionRegistry.register(android.Manifest.permission.READ_CALL_LOG, app.getString(R.string.perm_call_log),
				0, 0, false, 28);
		if (DeviceInfoUtils.isAndroid10OrNewer()) {
			PermissionRegistry.register(android.Manifest.permission.ACTIVITY_RECOGNITION,
					app.getString(R.string.perm_activity_recognition),
					Build.VERSION_CODES.Q, 0, false, 24);
		}
		PermissionRegistry.register(android.Manifest.permission.CAMERA, app.getString(R.string.perm_camera),
				0, 0, false, 28);
	}

	public ManagePermissionsWnd() {
		PermissionSet permSet = new PermissionSet();

		// Map each permission to the actions and conditions that request it.
		for (BaseAction itemBase : (List<BaseAction>) ActionRegistry.getActions(true)) {
			// permSet is shared across all items, so it is cleared before each onInit; otherwise
			// one item's permissions would be credited to every later item.
			permSet.permissions.clear();
			itemBase.onInit(permSet);
			ArraySet<String> permissions = permSet.permissions;
			if (permissions.size() == 0) {
				continue;
			}
			for (String permission : permissions.toArray(new String[0])) {
				MutableScatterSet<Object> items = itemsByPermission.get(permission);
				if (null == items) {
					items = ScatterSetKt.mutableScatterSetOf();
				}
				// A new set is empty, so it is stored in the map before its first add; a set taken
				// from the map already holds an item and is not stored again. Two actions asking
				// for CAMERA therefore share one set.
				if (items.isEmpty()) {
					itemsByPermission.set(permission, items);
				}
				items.add(itemBase);
			}
		}

		for (ConditionBase cond : ConditionRegistry.getConditions(true)) {
			// Conditions go into the same map after the actions, so one permission's set can hold
			// both kinds.
			permSet.permissions.clear();
			cond.addPermissions(permSet);
			ArraySet<String> permissions = permSet.permissions;
			if (permissions.size() == 0) {
				continue;
			}
			for (String permission : permissions.toArray(new String[0])) {
				MutableScatterSet<Object> items = itemsByPermission.get(permission);
				if (null == items) {
					items = ScatterSetKt.mutableScatterSetOf();
				}
				if (items.isEmpty()) {
					itemsByPermission.set(permission, items);
				}
				items.add(cond);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the base class builds its views with it; a
		// status bar color of 0 leaves the window's color as it is.
		setTheme(FragmentHelper.getThemeResource(this));
		Window window = getWindow();
		if (window != null) {
			// Any failure while reading the status bar color is ignored.
			try {
				window.getStatusBarColor();
			} catch (Throwable e) {}
		}
		int color = StatusBarColors.getStatusBarColor(this);
		if (color != 0) {
			SystemBars.setStatusBarColor(this, color);
		}
		super.onCreate(savedInstanceState);
		AnalyticsTracker.track(this, "/ManagePermissions");
	}

	@Override
	public final String getDescription(ProxyListener proxy) {
		// Returns null when nothing requested this permission. Otherwise actions come first and
		// conditions follow on a new line, each group led by its localized title and joined with
		// commas, e.g. "Actions: Call, Send SMS\nConditions: Calendar". The newline appears only
		// if an action was written, and a set with neither kind yields an empty string.
		MutableScatterSet<Object> items = itemsByPermission.get(proxy.permission);
		if (null == items) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Object obj : items.asSet()) {
			if (obj instanceof BaseAction) {
				if (0 == count) {
					sb.append(getString(R.string.fld_actions_title))
							.append(": ");
				} else {
					sb.append(", ");
				}
				sb.append(((BaseAction) obj).getName());
				++count;
			}
		}

		int condCount = 0;
		for (Object obj : items.asSet()) {
			if (obj instanceof ConditionBase) {
				if (0 == condCount) {
					if (0 != count) {
						sb.append("\n");
					}
					sb.append(getString(R.string.fld_conditions_title))
							.append(": ");
				} else {
					sb.append(", ");
				}
				sb.append(((ConditionBase) obj).getTitle());
				++condCount;
			}
		}

		return sb.toString();
	}
}
