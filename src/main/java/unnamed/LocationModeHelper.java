/*
 * Reports the device location mode as a number and maps such numbers to short names. On API 28 and
 * later, the number comes from the LocationManager's overall switch and its GPS and network
 * providers. On older versions it is read from the secure LOCATION_MODE setting, and a failure on
 * either path yields 0.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class LocationModeHelper {

    public static int getLocationMode(Context ctxt) {
        int mode = 0;
        // This branch does not use ctxt; the manager comes from the application instance. Location
        // switched off, a null manager or any exception leaves the mode at 0.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                CoreApp app = (CoreApp)BaseApp.getInstance();
                LocationManager locationMGR = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                if (locationMGR != null && PlatformApi.isLocationEnabled(locationMGR)) {
                    boolean gpsMode = locationMGR.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean networkMode = locationMGR.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    // Exactly one enabled provider selects 1 for GPS or 2 for network.
                    if (!gpsMode || !networkMode) {
                        if (gpsMode) {
                            // device only
                            return 1;
                        }
                        if (networkMode) {
                            // battery saving
                            return 2;
                        }
                    }
                    // both providers on, or neither: high accuracy
                    mode = 3;
                }
            } catch (Exception e) {
            }
            return mode;
        }
        // Older versions read the secure setting, and an exception leaves 0.
        ContentResolver cr = ctxt.getContentResolver();
        try {
            mode = Settings.Secure.getInt(cr, Settings.Secure.LOCATION_MODE);
        }
        catch (Exception e4) {
        }
        return mode;
    }

    /**
     * Values outside 0 to 3 keep the "unknown" name.
     */
    public static String locationModeName(final int mode) {
        String name = "unknown"; // fallback
        switch (mode) {
            case 0:
                name = "off";
                break;
            case 1:
                name = "sensors_only";
                break;
            case 2:
                name = "battery_saving";
                break;
            case 3:
                name = "high_accuracy";
                break;
        }
        return name;
    }
}
