/*
 * Toggle action that turns the system dark theme on or off, using the enabled flag set in the
 * constructor or parsed from JSON. apply() reads the current night mode through UiModeManager and
 * leaves it alone when it already matches. It refuses while car mode or a call is active, and
 * otherwise writes the new mode either directly or through the secure setting. invert() builds the
 * action that would restore the current system state.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class DarkThemeAction extends BaseToggleSetting {

    public DarkThemeAction(final boolean enable) {
        enabled = enable;
    }

    @Override
    public boolean apply() {
        final boolean result;
        final boolean target = enabled;
        final Context ctx = (CoreApp) BaseApp.getInstance();

        // API 29 is the lowest level handled. Below it, or without the DeviceTasks permission, the
        // action fails without touching anything.
        if (Build.VERSION.SDK_INT < 29 || !DeviceTasks.hasPermission((CoreApp) BaseApp.getInstance())) {
            AppLog.logInfo(ctx, "dark theme: system not support");
            result = false;
        } else {
            // Only MODE_NIGHT_YES counts as dark, and a throwing system call also reads as light.
            // So with auto night mode set and a target of off, nothing changes and apply() returns
            // true.
            boolean dark = false;

            try {
                final UiModeManager uiMode = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);

                if (null != uiMode && uiMode.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
                    dark = true;
                }
            } catch (final Throwable e) {
            }

            if (dark != target) {
                // While the UI mode is car, the change is refused and apply() returns false.
                if (CarModeSetting.isUiModeCar()) {
                    AppLog.logInfo(ctx, "dark theme: not change as car mode is active");
                    result = false;
                } else if (PermissionUtils.allGranted(ctx, "android.permission.READ_PHONE_STATE") && TelephonyManager.CALL_STATE_IDLE != CallStateCondition.getCurrentCallState()) {
                    AppLog.logInfo(ctx, "dark theme: not change as the call state is not idle");
                    result = false;
                } else {
                    final int mode = target ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO;
                    boolean applied = false;

                    // MODIFY_DAY_NIGHT_MODE is tried first and WRITE_SECURE_SETTINGS only as a
                    // fallback. With neither granted, applied stays false.
                    if (PermissionUtils.allGranted(ctx, "android.permission.MODIFY_DAY_NIGHT_MODE")) {
                        final UiModeManager uiMode = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);

                        if (null != uiMode) {
                            try {
                                uiMode.setNightMode(mode);
                                applied = true;
                            } catch (final Throwable e) {
                                // a failure leaves the theme unchanged
                            }
                        }
                    } else if (PermissionUtils.allGranted(ctx, "android.permission.WRITE_SECURE_SETTINGS")) {
                        try {
                            // Writes the same MODE_NIGHT_YES or MODE_NIGHT_NO value straight into
                            // the secure setting.
                            Settings.Secure.putInt(ctx.getContentResolver(), "ui_night_mode", mode);
                            final UiModeManager uiMode = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);

                            // toggling car mode makes the system pick up the new setting
                            if (null != uiMode && uiMode.getCurrentModeType() != Configuration.UI_MODE_TYPE_CAR) {
                                uiMode.enableCarMode(0);
                                uiMode.disableCarMode(0);
                                // If the mode type is already car, the setting is still written
                                // but applied stays false, so apply() reports an error.
                                applied = true;
                            }
                        } catch (final Throwable e) {
                            // a failure leaves the theme unchanged
                        }
                    }

                    result = applied;
                }
            } else {
                // Already being in the wanted state counts as success.
                result = true;
            }
        }

        // Logs, for example, "set dark theme on, ok" or "set dark theme off, error".
        AppLog.appendAndLog(new StringBuilder().append("set dark theme ").append(enabled ? "on" : "off"), result ? ", ok" : ", error", (CoreApp) BaseApp.getInstance());
        return result;
    }

    @Override
    public String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_dark_theme);
    }

    @Override
    public void addPermissions(final PermissionSet set) {
        // These cover the secure-setting path and the call-state check in apply().
        set.addPermission("android.permission.WRITE_SECURE_SETTINGS");
        set.addPermission("android.permission.READ_PHONE_STATE");
    }

    @Override
    public String getKey() {
        return "dts";
    }

    @Override
    public Feature getFeature() {
        // Reports an adb-granted feature from API 29 on, otherwise a system-not-supported feature.
        return Build.VERSION.SDK_INT >= 29
                ? Feature.adb()
                : Feature.sysNotSupported();
    }

    @Override
    public boolean isSupported() {
        // Uses the same test as the first check in apply(), so false here means apply() returns
        // false at once.
        return Build.VERSION.SDK_INT >= 29
                && DeviceTasks.hasPermission((CoreApp) BaseApp.getInstance());
    }

    @Override
    public String getTypeName() {
        return "DarkTheme";
    }

    @Override
    public BaseAction parseJson(final JSONObject root) {
        DarkThemeAction result;

        // A null root, or a missing or non-boolean "so" key, falls back to an action that turns
        // dark theme on. JSON errors are reported, not thrown.
        if (null == root) {
            result = new DarkThemeAction(true);
        } else {
            try {
                final boolean enable = root.getBoolean("so");
                result = new DarkThemeAction(enable);
            } catch (final JSONException e) {
                BaseApp.reportException("parse dark theme", e);
                result = new DarkThemeAction(true);
            }
        }

        return result;
    }

    @Override
    public BaseAction invert() {
        final Context ctx = (CoreApp) BaseApp.getInstance();
        boolean systemDarkTheme;

        try {
            final UiModeManager uiMode = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
            systemDarkTheme = null != uiMode && uiMode.getNightMode() == UiModeManager.MODE_NIGHT_YES;
        } catch (final Throwable e) {
            systemDarkTheme = false;
        }

        BaseAction result = null;

        // Returns null when the system already matches this action's target. For example, enabled
        // true with the system in light mode gives an action with enabled false.
        if (systemDarkTheme != enabled) {
            result = new DarkThemeAction(systemDarkTheme);
        }

        return result;
    }
}
