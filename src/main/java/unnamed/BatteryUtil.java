/*
 * Reads battery data for the app. Plug type and level come from the sticky battery broadcast
 * returned by registering with a null receiver. getChargerName maps the plug type to a localized
 * label. getBatteryLevel returns a 0–1 fraction and prefers a sysfs charge-counter file when that
 * file exists. hasChargeCounter checks for the file on the first call only and caches the result
 * in chargeCounterState.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BatteryUtil {

    public static final IntentFilter BATTERY_CHANGED_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    public static int getPlugged() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        Intent batteryIntent = null;
        try {
            // With a null receiver the platform call returns the last sticky battery broadcast and
            // registers nothing.
            batteryIntent = SafeComponentCalls.registerReceiver(app, null, BATTERY_CHANGED_FILTER);
        } catch (Throwable e) {
            AppLog.logInfo(app, "failed to get power plugged source");
        }
        // Gives 0 when the intent is unavailable or lacks the extra; getChargerName then returns
        // the battery label.
        return (null != batteryIntent) ? batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
    }

    public static String getChargerName() {
        final Context app = (CoreApp) BaseApp.getInstance();
        final int plugged = getPlugged();
        // Any value other than the three plug constants, including 0, falls to the battery label.
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return app.getString(R.string.charger_ac);
            case BatteryManager.BATTERY_PLUGGED_USB:
                return app.getString(R.string.charger_usb);
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return app.getString(R.string.charger_wireless);
            default:
                return app.getString(R.string.charger_battery);
        }
    }

    // 0: not checked yet, 1: file exists, -1: file missing
    public static int chargeCounterState = 0;

    public static boolean hasChargeCounter() {
        // The file is checked only on the first call; later calls return the cached answer even if
        // the file appears or disappears.
        if (0 == chargeCounterState) {
            if ((new File("/sys/devices/platform/cpcap_battery/power_supply/battery/charge_counter")).exists()) {
                chargeCounterState = 1;
            } else {
                chargeCounterState = -1;
            }
        }

        return (1 == chargeCounterState);
    }

    public static float readChargeCounter() {
        InputStream is = null;
        try {
            is = new DataInputStream(new BufferedInputStream(
                    new FileInputStream("/sys/devices/platform/cpcap_battery/power_supply/battery/charge_counter")
                    , 256));
            String line = ((DataInputStream) is).readLine();
            ((DataInputStream) is).close();
            // Clamps the first line to 0..100 and scales it: "85" gives 0.85, "150" gives 1.0,
            // "-5" gives 0.0; a parse or read failure falls through to NaN.
            return Math.max(0, Math.min(100, Integer.parseInt(line))) / 100.0f;
        } catch (Exception e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }

        // NaN tells getBatteryLevel that the counter could not be read.
        return Float.NaN;
    }

    public static float getBatteryLevel() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        Intent batteryIntent = null;
        try {
            batteryIntent = SafeComponentCalls.registerReceiver(app, null, BATTERY_CHANGED_FILTER);
        } catch (Throwable e) {}

        if (null != batteryIntent) {
            int batteryLevel = 0;
            try {
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // level is clamped to [0, scale]; with level 45 and scale 100 the fraction below
                // is 0.45.
                batteryLevel = Math.max(0, Math.min(scale, level));
                float input = batteryLevel / (float) scale;
                if (hasChargeCounter()) {
                    input = readChargeCounter();
                    // A counter reading of NaN or exactly 0 falls back to the broadcast fraction.
                    if (Float.isNaN(input) || (0 == input)) {
                        input = batteryLevel / (float) scale;
                    }
                }

                return input;
            } catch (Throwable e) {
                // Any failure while reading extras yields 0, the same as a missing intent.
                return 0;
            }
        }

        return 0;
    }
}
