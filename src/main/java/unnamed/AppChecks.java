package unnamed;

import android.Manifest;
import android.content.Context;

import java.util.Arrays;

/**
 * Whether the app asks in its manifest for SYSTEM_ALERT_WINDOW, which Android 10 and newer need
 * before a screen may be opened from the background.
 */
public final class AppChecks {
    public static boolean passes(Context context) {
        String[] requested = PackageUtils2.getOwnRequestedPermissions(context);
        return requested != null && Arrays.asList(requested).contains(Manifest.permission.SYSTEM_ALERT_WINDOW);
    }
}
