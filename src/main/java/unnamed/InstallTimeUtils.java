package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's PackageManager, kept from init, and the time the app was first installed.
 */
public final class InstallTimeUtils {
    private static volatile PackageManager packageManager;
    private static volatile long installTime;

    private InstallTimeUtils() {
    }

    /** Called once from the application's attachBaseContext. */
    public static void init(Context context) {
        packageManager = context.getPackageManager();
    }

    /** The PackageManager kept by init, or the context's own before init has run. */
    public static PackageManager getPackageManager(Context context) {
        PackageManager pm = packageManager;
        return pm != null ? pm : context.getPackageManager();
    }

    /** The PackageManager used to load application labels. */
    public static PackageManager getLabelProvider(Context context) {
        return getPackageManager(context);
    }

    /** Reads the first install time again; called when the app's version changes. */
    public static void recordInstallTime(Context context) {
        installTime = readInstallTime(context);
    }

    /** Milliseconds since the epoch of the first install, 0 when unknown. */
    public static long getInstallTime(Context context) {
        long time = installTime;
        if (time == 0L) {
            time = readInstallTime(context);
            installTime = time;
        }
        return time;
    }

    private static long readInstallTime(Context context) {
        try {
            PackageInfo info = getPackageManager(context).getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }
}
