/*
 * A Bluetooth on/off profile action stored under the key "bts". The constructor flag is the target
 * state. apply switches the radio, waiting for the change when called off the main thread.
 * parseJson and invert build new instances from stored JSON or from the live radio state. The
 * permission, support and feature checks choose between the add-on path and the plain system path,
 * based on whether shell access is available.
 */
package unnamed;

import android.Manifest;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class BtSwitchAction extends BaseToggleSetting {
    @Override
    @NonNull
    public String getKey() {
        return "bts";
    }

    @Override
    @NonNull
    public String getTypeName() {
        return "BtSwitch";
    }

    public BtSwitchAction(boolean on) {
        enabled = on;
    }

    public static boolean isBluetoothOn() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return BluetoothSupport.isBluetoothEnabled();
    }

    /**
     * Returns false without the Bluetooth system feature, and true when there is no shell access.
     * Only with shell access does the result depend on the BtSettings add-on package being
     * installed.
     */
    public static boolean isBluetoothAddonPresent() {
        if (!BluetoothSupport.hasBluetoothFeature()) {
            return false;
        }

        if (!AddonSettings.hasShellAccess()) {
            return true;
        }

        return DeviceUtils.isPackageInstalled("com.lorsaza.gphone.aprofile.addon.BtSettings");
    }

    /**
     * When DeviceInfoUtils.targetsAndroid12 is false, requests the legacy Bluetooth permissions,
     * plus WRITE_SETTINGS on Huawei devices (manufacturer compared ignoring case). Otherwise it
     * requests BLUETOOTH_CONNECT and BLUETOOTH_SCAN only when there is no shell access.
     */
    @Override
    public void addPermissions(@NonNull PermissionSet set) {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        if (!DeviceInfoUtils.targetsAndroid12(app)) {
            set.addPermission(Manifest.permission.BLUETOOTH_ADMIN);
            set.addPermission(Manifest.permission.BLUETOOTH);

            if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                set.addPermission(Manifest.permission.WRITE_SETTINGS);
            }
        } else {
            if (!AddonSettings.hasShellAccess()) {
                set.addPermission(Manifest.permission.BLUETOOTH_CONNECT);
                set.addPermission(Manifest.permission.BLUETOOTH_SCAN);
            }
        }
    }

    @Override
    public boolean isSupported() {
        return isBluetoothAddonPresent();
    }

    @NonNull
    @Override
    public String getTitle() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.action_bt_switch);
    }

    @Nullable
    @Override
    public Feature getFeature() {
        // With shell access, returns one shared add-on feature naming the BtSettings package and
        // label. It is built once, with double-checked creation under the class lock, so
        // concurrent callers get the same instance.
        if (AddonSettings.hasShellAccess()) {
            if (Feature.AddonFeature.instance == null) {
                synchronized (Feature.AddonFeature.class) {
                    if (Feature.AddonFeature.instance == null) {
                        Feature.AddonFeature created = new Feature.AddonFeature();
                        Feature.SpecificAppFeature addon = created;
                        addon.packageName = "com.lorsaza.gphone.aprofile.addon.BtSettings";
                        addon.label = "BtSettings - aProfiles AddOn";
                        Feature.AddonFeature.instance = created;
                    }
                }
            }
            return Feature.AddonFeature.instance;
        }
        return Feature.sysNotSupported();
    }

    /**
     * Switches bluetooth; off the main thread, waits briefly for the new state.
     */
    @Override
    public boolean apply() {
        boolean on = enabled;
        boolean okay;
        // On the main thread the switch is made once with no lock and no waiting, because sleeping
        // there would block the UI.
        final boolean checkTheState = Looper.myLooper() != Looper.getMainLooper();
        if (!checkTheState) {
            okay = BluetoothUtil.setBluetoothEnabled(on);
        } else {
            // AirplaneMode.lock is held across both the switch and the wait.
            synchronized (AirplaneMode.lock) {
                okay = BluetoothUtil.setBluetoothEnabled(on);
                if (okay && !AirplaneMode.isSwitching()) {
                    // Polls up to four times with 500 ms sleeps, about 2 s at most, and stops
                    // early once the radio reports the target state. A state that never arrives
                    // still leaves the result true.
                    for (int i = 0; i < 4; ++i) {
                        if (isBluetoothOn() == on) {
                            break;
                        }
                        SysUtil.sleepIfNotMain(500L);
                    }

                    okay = true;
                }
            }
        }
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // Logs for example "set bt on, ok" or "set bt off, error".
        StringUtils.logResult(new StringBuilder("set bt ").append(enabled ? "on" : "off"), okay ? ", ok" : ", error", app);
        return okay;
    }

    /**
     * A null object gives an "off" action. A missing or non-boolean "so" key is reported and also
     * falls back to "off".
     */
    @NonNull
    @Override
    public BaseAction parseJson(@Nullable JSONObject json) {
        if (null == json) {
            return new BtSwitchAction(false);
        }

        try {
            return new BtSwitchAction(json.getBoolean("so"));
        } catch (JSONException e) {
            BaseApp.reportException("parse bt", e);
        }
        return new BtSwitchAction(false);
    }

    @Override
    @Nullable
    public BaseAction invert() {
        boolean on = isBluetoothOn();
        if (on == enabled) {
            return null;
        }
        return new BtSwitchAction(on);
    }
}
