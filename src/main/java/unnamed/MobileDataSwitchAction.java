/*
 * Defines a switch action that opens the system data roaming screen, falling back to the internet
 * connectivity panel on Android 10 and later. Whether it can run depends on a lazily computed
 * check that one of these screens exists, and on the device having a mobile network. The action
 * keeps no fields, so parsing JSON always yields a fresh instance.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONObject;

public final class MobileDataSwitchAction extends SwitchAction {
    /**
     * Computed once, on first use, by RoamingAvailability, which resolves the same intents that
     * openSettings launches.
     */
    public static final SynchronizedLazy<Boolean> available = new SynchronizedLazy<>(RoamingAvailability.instance);

    @Override
    public final String getLabel() {
        return "MobileDataSwitch(UI)";
    }

    @Override
    public final String getName() {
        return BaseApp.getInstance().getString(R.string.action_mobile_data_switch);
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        return new MobileDataSwitchAction();
    }

    @Override
    public String getKey() {
        return "mdsu";
    }

    @Override
    public boolean isRunnable() {
        return available.getValue() && DeviceTelephony.hasMobileNetwork();
    }

    @Override
    public boolean openSettings(CoreApp ctx) {
        boolean started = false;
        try {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            started = true;
        } catch (Throwable ex) {
            // The panel is tried only on Android 10 or newer, and only after the roaming screen
            // could not be started.
            if (DeviceInfoUtils.isAndroid10OrNewer()) {
                try {
                    final Intent intent = new Intent();
                    intent.setAction(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                    started = true;
                } catch (Throwable ex2) {
                    // no screen available to open
                }
            }
        }

        // False when neither screen could be started.
        return started;
    }
}
