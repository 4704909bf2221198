package unnamed;

import android.Manifest;
import android.content.Context;

import java.util.Arrays;

/**
 * Whether the app leaves SYSTEM_ALERT_WINDOW out of its manifest. Android 10 and newer need it
 * before a screen may be opened from the background, so ColorUtilsHelper.shouldSkipCheck is false
 * when this passes.
 */
public final class AppChecks {
    public static boolean passes(Context context) {
        String[] requested = PackageUtils2.getOwnRequestedPermissions(context);
        return requested == null || !Arrays.asList(requested).contains(Manifest.permission.SYSTEM_ALERT_WINDOW);
    }
}
