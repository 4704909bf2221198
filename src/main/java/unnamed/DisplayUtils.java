/*
 * Screen-metric helpers. They find a Display for a context and cache the display density once
 * through init. They convert between dp and px with that density, measure usable and maximum
 * window sizes, and turn rotation values into labels. Until init succeeds, density stays 1, so the
 * conversions treat dp and px as equal.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.window.layout.WindowMetricsCalculator;

public final class DisplayUtils {
    /**
     * Starts at 1, so dpToPx and pxToDp return their input unchanged (after rounding) until init
     * reads the real density.
     */
    public static float density = 1;
    /**
     * Set by init so that later calls skip the lookup; nothing here ever clears it.
     */
    public static boolean initialized;

    public static Display getDisplay(@NonNull final Context context) {
        // On R and newer the context's own display is tried first; a null result or an
        // UnsupportedOperationException falls through to the window manager's default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                final Display display = SystemApiHelper2.getDisplay(context);
                if (display != null) {
                    return display;
                }
            } catch (UnsupportedOperationException e) {
                // fall back to the window manager's default display
            }
        }
        return getDefaultDisplay(context);
    }

    @NonNull
    private static Display getDefaultDisplay(@NonNull final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // Throws instead of returning null because the method promises a non-null Display.
            throw new UnsupportedOperationException("check why wm is null!");
        }
        return wm.getDefaultDisplay();
    }

    public static void init(final Context context) {
        if (null == context) return;
        // Only the first successful init reads the density, so a density that changes later is not
        // picked up.
        if (initialized) return;
        final Resources res = context.getResources();
        // Returning here leaves initialized false, so a later call can try again.
        if (null == res) return;
        try {
            density = res.getDisplayMetrics().density;
        } catch (Exception e) {
        }
        // Set even when reading the metrics threw, in which case density stays 1 for good.
        initialized = true;
    }

    public static void getWindowSize(final Context context, final Point pt) {
        // On Android 11+ the navigation bar and display cutout insets are subtracted from the
        // current window bounds, ignoring visibility so hidden bars still count; e.g. bounds
        // 1080x2400 with top 80 and bottom 132 give 1080x2188.
        if (DeviceInfoUtils.isAndroid11OrNewer()) {
            // An Activity's own window manager measures that activity's window; any other context
            // uses the system service.
            final Object obj2 = context instanceof Activity ? ((Activity) context).getWindowManager() : context.getSystemService(WindowManager.class);
            final WindowMetrics currentMetrics = NewApiCompat.getCurrentMetrics((WindowManager) obj2);
            final WindowInsets windowInsets = NewApiCompat.getWindowInsets(currentMetrics);
            final Insets insets = windowInsets.getInsetsIgnoringVisibility(NewApiCompat.getNavigationBarsType() | SystemApiHelper2.displayCutoutType());
            final int horizontal = Api29Compat.getLeft(insets) + CompatAccessors.getInsetsRight(insets);
            final int vertical = CompatAccessors.getInsetsTop(insets) + CompatAccessors.getInsetsBottom(insets);
            final Rect rect = SystemApiHelper2.getBounds(currentMetrics);
            pt.x = rect.width() - horizontal;
            pt.y = rect.height() - vertical;
        } else {
            getDisplay(context).getSize(pt);
        }
    }

    public static float dpToPx(final float dp) {
        final float density2 = density;
        if (density2 == 1) {
            return dp;
        } else {
            return dp * density2;
        }
    }

    public static int dpToPxInt(final float dp) {
        // Adds 0.5 before truncating, which rounds non-negative values half up; e.g. 10dp at
        // density 2.625 is 26.25, then 26.75, then 26.
        return (int) (dpToPx(dp) + 0.5f);
    }

    public static int pxToDp(final float px) {
        float density2 = density;
        if (density2 != 1) {
            // e.g. 100px at density 2.625 is about 38.10, plus 0.5 truncates to 38.
            return (int) (px / density2 + 0.5f);
        } else {
            return (int) (px + 0.5f);
        }
    }

    public static void getRealSize2(final Context context, final Point pt) {
        // The maximum window metrics are the full area a window could take, with no insets
        // subtracted; they are used only for an Activity on 11+, otherwise the display's real size
        // is used.
        if (DeviceInfoUtils.isAndroid11OrNewer() && context instanceof Activity) {
            final Rect bounds = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics((Activity) context).getBounds();
            pt.x = bounds.width();
            pt.y = bounds.height();
        } else {
            getDisplay(context).getRealSize(pt);
        }
    }

    public static String rotationToString(final int rotation) {
        String ret;
        // Values 0 to 3 are the Surface rotation constants, labelled in degrees; anything else
        // takes the default branch, which keeps the raw value in the label.
        switch (rotation) {
            case 0: {
                ret = "R_0";
                break;
            }
            case 1: {
                ret = "R_90";
                break;
            }
            case 2: {
                ret = "R_180";
                break;
            }
            case 3: {
                ret = "R_270";
                break;
            }
            default:
                ret = StringUtils.format("R_unknown(", rotation, ")");
        }
        return ret;
    }
}
