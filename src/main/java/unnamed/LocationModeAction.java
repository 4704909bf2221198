/*
 * Stores a target location mode and applies it through Settings.Secure when the device has
 * location hardware and hasPermission passes. It round-trips as JSON with type "gps" and the mode
 * under "md". The editor shows a SeekBarWidget over the same four labels and values that
 * getDescription uses. onInit asks for WRITE_SECURE_SETTINGS, and getCondition returns
 * Feature.adb().
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action that writes Settings.Secure "location_mode". Mode values are 3 high accuracy, 2 battery
 * saving, 1 device only, 0 off. The default is 0.
 */
public final class LocationModeAction extends BaseAction {
    /**
     * The mode to apply. The no-argument constructor sets 0.
     */
    public int mode;

    public LocationModeAction() {
        this(0);
    }

    public LocationModeAction(int i) {
        this.mode = i;
    }

    @SuppressLint("NewApi")
    public static boolean isLocationAvailable() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // Both the location hardware feature and the permission check must hold; either one alone
        // gives false.
        if (app.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.location") && DeviceTasks.hasPermission(app)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without writing when hasPermission fails. A throwing write is reported and
     * also yields false.
     */
    public static boolean setLocationMode(int newMode) {
        // z starts true, but the permission branch resets it before writing. Only a putInt that
        // returns without throwing gives true.
        boolean z = true;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        if (DeviceTasks.hasPermission(app)) {
            z = false;
            try {
                // Writing this secure setting needs WRITE_SECURE_SETTINGS, which onInit requests.
                Settings.Secure.putInt(app.getContentResolver(), "location_mode", newMode);
                z = true;
            } catch (Throwable t) {
                BaseApp.reportException("set location mode", t);
            }
            return z;
        }
        AppLog.logInfo(app, "location mode: no WRITE_SECURE_SETTINGS permission");
        return false;
    }

    /**
     * Applies the stored mode and returns whether the write succeeded. Without location hardware
     * or permission nothing is written and the result is false.
     */
    @Override
    public final boolean isEnabled() {
        boolean success = false;
        if (isLocationAvailable()) {
            // Main-thread calls write directly. Other threads serialize on AirplaneMode.lock with
            // whatever else holds it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                success = setLocationMode(this.mode);
            } else {
                synchronized(AirplaneMode.lock) {
                    success = setLocationMode(this.mode);
                }
            }
        }
        // Logged even when location is unavailable. In that case ", error" is appended.
        StringUtils.logResult(new StringBuilder("set location mode: ").append(LocationModeHelper.locationModeName(this.mode)), success ? "" : ", error", (CoreApp) BaseApp.getInstance());
        return success;
    }

    @Override
    public final String getName() {
        return BaseApp.getInstance().getString(R.string.action_location_mode);
    }

    @Override
    public final void bindView(EditProfileWnd editWnd, int position, EditProfileWnd outerWnd, View view, Profile2 profile) {
        // The list position is kept in type. The widget is built once per view and cached in its
        // tag, so a recycled view reuses it and only rebinds.
        this.type = position;
        Object tag = view.getTag();
        if (!(tag instanceof SeekBarWidget)) {
            SeekBarWidget helper = new SeekBarWidget(editWnd, outerWnd, view);
            // Entries and values must stay in this order and match getDescription, so the widget
            // and the description show the same label for a mode.
            helper.setEntriesAndValues(new CharSequence[]{
                editWnd.getString(R.string.high_accuracy),
                editWnd.getString(R.string.battery_saving),
                editWnd.getString(R.string.device_only),
                editWnd.getString(R.string.off)
            }, new int[]{3, 2, 1, 0});
            view.setTag(helper);
            tag = helper;
        }
        ((SeekBarWidget) tag).bind(this, profile);
    }

    @Override
    public final String getDescription() {
        Context context = (CoreApp) BaseApp.getInstance();
        // Passes the same label and value arrays as bindView, so the description text matches the
        // editor.
        return ListPreferenceBase.entryForValue(new CharSequence[]{
            context.getString(R.string.high_accuracy),
            context.getString(R.string.battery_saving),
            context.getString(R.string.device_only),
            context.getString(R.string.off)
        }, new int[]{3, 2, 1, 0}, this.mode).toString();
    }

    @Override
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // "t" must equal getKey so parsing can pick this action type.
            json.put("t", "gps");
            // parseJson reads the mode back from "md".
            json.put("md", this.mode);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("location mode", e);
            // Null signals the JSON could not be built.
            return null;
        }
    }

    @Override
    public final void onInit(PermissionSet permissions) {
        // The permission that the Settings.Secure write in setLocationMode depends on.
        permissions.addPermission("android.permission.WRITE_SECURE_SETTINGS");
    }

    @Override
    public final String getKey() {
        return "gps";
    }

    @Override
    public final Feature getCondition() {
        return Feature.adb();
    }

    @Override
    public final boolean isRunnable() {
        // The same availability check isEnabled makes before writing.
        return isLocationAvailable();
    }

    @Override
    public final String getLabel() {
        return "LocationMode";
    }

    @Override
    public final void appendLogDescription(BaseApp app, StringBuilder builder) {
        builder.append(getLabel());
        builder.append(", ");
        builder.append(LocationModeHelper.locationModeName(this.mode));
        // Each log entry ends with "$\n".
        builder.append("$\n");
    }

    /**
     * Null input gives mode 0. The older boolean key "so" maps true to 1 and false to 2. Any parse
     * error is reported and falls back to mode 0.
     */
    @Override
    public final BaseAction parseJson(JSONObject json) {
        if (json == null) {
            return new LocationModeAction();
        }
        try {
            int mode = 0;
            if (json.has("so")) {
                // For example, {"so":true} gives 1 (device only) and {"so":false} gives 2 (battery
                // saving).
                mode = json.getBoolean("so") ? 1 : 2;
            } else {
                // getInt throws when "md" is missing, so an object with neither key reaches the
                // catch and falls back to mode 0.
                mode = json.getInt("md");
            }
            return new LocationModeAction(mode);
        } catch (JSONException e) {
            BaseApp.reportException("parse location mode", e);
            return new LocationModeAction();
        }
    }

    @Override
    public final BaseAction copy() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // Reads the device's current mode. An action holding it is returned only when it differs
        // from this one's mode; a match gives null.
        int currentMode = LocationModeHelper.getLocationMode(app);
        if (currentMode != this.mode) {
            return new LocationModeAction(currentMode);
        }
        return null;
    }
}
