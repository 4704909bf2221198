/*
 * Profile action that switches car mode: apply asks UiModeManager to enter or leave car mode and
 * logs ok or error, invert reads the live mode type to build the action that would put it back,
 * and parseJson rebuilds the setting from its stored flag, falling back to car mode on.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns car mode on or off through UiModeManager; stored as {"t": "cms", "so": enabled}.
 */
public final class CarModeSetting extends BaseToggleSetting {

    /**
     * enabled is the target state: true enters car mode, false leaves it.
     */
    public CarModeSetting(final boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the current UI mode type is car; false when UiModeManager is unavailable. */
    public static boolean isUiModeCar() {
        final UiModeManager uiMode = (UiModeManager) BaseApp.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        return null != uiMode && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    @Override
    public final boolean apply() {
        boolean success;
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        try {
            final UiModeManager uiMode = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
            if (enabled) {
                // A missing UiModeManager fails here with a NullPointerException, which the catch
                // below turns into a reported failure.
                uiMode.enableCarMode(0);
            } else {
                uiMode.disableCarMode(0);
            }
            success = true;
        } catch (Exception e) {
            BaseApp.reportException("set car mode " + enabled, e);
            success = false;
        }
        StringUtils.logResult(new StringBuilder("set car mode ").append(enabled ? "on" : "off"),
                success ? ", ok" : ", error", app);
        return success;
    }

    @Override
    public final BaseAction invert() {
        final boolean current = isUiModeCar();
        // Example: with a target of on while the mode type is not car, current is false, so a
        // CarModeSetting(false) is returned to leave car mode again; when the live state already
        // equals the target, null means there is nothing to undo.
        return current != enabled ? new CarModeSetting(current) : null;
    }

    @Override
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_car_mode);
    }

    @Override
    public final String getTypeName() {
        return "CarModeSetting";
    }

    @Override
    public final String getKey() {
        return "cms";
    }

    @Override
    public final boolean isSupported() {
        return null != BaseApp.getInstance().getSystemService(Context.UI_MODE_SERVICE);
    }

    @Override
    public final BaseAction parseJson(final JSONObject json) {
        // Missing JSON, or JSON whose "so" flag cannot be read below, yields the default of car
        // mode on.
        if (json == null) {
            return new CarModeSetting(true);
        }
        try {
            return new CarModeSetting(json.getBoolean("so"));
        } catch (JSONException e) {
            BaseApp.reportException("parse car mode", e);
            return new CarModeSetting(true);
        }
    }
}
