package unnamed;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.concurrent.ExecutionException;

/**
 * Location and Play services helpers shared by the place and fence code.
 */
public final class LocationUtil {

    /** ConnectionResult.SUCCESS when Play services can be used, else its error code. */
    public static int getPlayServicesStatus(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static boolean isLocationEnabled(Context context) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && ApiCompat.isLocationEnabled(lm);
    }

    /** A network, timeout or interruption failure of a Play services call, wrapped or not. */
    public static boolean isTransientError(Throwable e) {
        if (e instanceof ExecutionException) {
            e = e.getCause();
        }
        if (!(e instanceof ApiException)) {
            return false;
        }
        final int code = ((ApiException) e).getStatusCode();
        return code == CommonStatusCodes.NETWORK_ERROR || code == CommonStatusCodes.INTERRUPTED
                || code == CommonStatusCodes.TIMEOUT;
    }

    /**
     * Always goes to logcat. toAppLog also writes the app log; report also sends it to the crash
     * reporter.
     */
    public static void logError(Throwable e, String msg, boolean toAppLog, boolean report) {
        Log.w("LocationUtil", msg, e);
        if (toAppLog) {
            AppLog.logError((CoreApp) BaseApp.getInstance(), msg, e);
        }
        if (report) {
            BaseApp.reportException(msg, e);
        }
    }
}
