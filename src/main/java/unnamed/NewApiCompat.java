package unnamed;

import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

/**
 * Calls of platform API from R (30) on, kept apart so that callers check the API level first.
 */
public final class NewApiCompat {
    public static WindowMetrics getCurrentMetrics(final WindowManager wm) {
        return wm.getCurrentWindowMetrics();
    }

    public static WindowInsets getWindowInsets(final WindowMetrics metrics) {
        return metrics.getWindowInsets();
    }

    public static int getNavigationBarsType() {
        return WindowInsets.Type.navigationBars();
    }
}
