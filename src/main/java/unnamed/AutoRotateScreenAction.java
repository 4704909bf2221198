/*
 * Toggles the system auto-rotate setting by writing 1 or 0 to
 * Settings.System.ACCELEROMETER_ROTATION. The action needs WRITE_SETTINGS, is stored under key
 * "ars" with its state as boolean "so", and invert builds the action that restores the state read
 * at that moment.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutoRotateScreenAction extends BaseToggleSetting {

    public AutoRotateScreenAction(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    @NotNull
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_auto_rotate_screen);
    }

    @Override
    public final void addPermissions(@NotNull PermissionSet pms) {
        pms.addPermission("android.permission.WRITE_SETTINGS");
    }

    @Override
    @Nullable
    public final BaseAction invert() {
        // Reads the live setting. The result restores it after this action runs, or is null when
        // the device is already in the state this action would set.
        boolean enabled = isAutoRotateEnabled();
        BaseAction state;
        if (enabled != this.enabled) {
            state = new AutoRotateScreenAction(enabled);
        } else {
            state = null;
        }

        return state;
    }

    @Override
    public final boolean apply() {
        boolean success;
        // The setting stores 1 for on and 0 for off.
        final int value = this.enabled ? 1 : 0;
        final Context ctx = (CoreApp) BaseApp.getInstance();

        // A failed write is reported and logged, not thrown, and apply returns false.
        try {
            Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
            success = true;
        } catch (Exception e) {
            BaseApp.reportException("set auto rotate screen " + (value != 0), e);
            success = false;
        }

        final CoreApp app = (CoreApp) BaseApp.getInstance();
        // The log line reads, for example, "set auto rotate screen on, ok".
        StringUtils.logResult(new StringBuilder("set auto rotate screen ").append(this.enabled ? "on" : "off"),
                success ? ", ok" : ", error", app);
        return success;
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    @NotNull
    public final BaseAction parseJson(@Nullable JSONObject json) {
        AutoRotateScreenAction action;
        // Null or malformed JSON yields an action that turns auto-rotate on.
        if (json == null) {
            action = new AutoRotateScreenAction(true);
        } else {
            try {
                boolean enabled = json.getBoolean("so");
                action = new AutoRotateScreenAction(enabled);
            } catch (JSONException e) {
                BaseApp.reportException("parse auto rotate screen", e);
                action = new AutoRotateScreenAction(true);
            }
        }

        return action;
    }

    @Override
    @NotNull
    public final String getKey() {
        return "ars";
    }

    @Override
    @NotNull
    public final String getTypeName() {
        return "AutoRotateScreen";
    }

    public static boolean isAutoRotateEnabled() {
        // assumed on when the setting cannot be read
        boolean enabled = true;
        try {
            // A missing setting reads as 0, which counts as off; only an exception leaves the
            // assumed on.
            if (Settings.System.getInt(BaseApp.getInstance().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                enabled = false;
            }
        } catch (Exception ignored) {
        }

        return enabled;
    }
}
