/*
 * Static helpers that measure the status and navigation bars and set their colours on an activity
 * window. Heights come from platform dimen resources looked up by name and, from Android 12L, are
 * adjusted with the display cutout's safe insets. The colour setters add the
 * draws-system-bar-backgrounds flag first when the bar is not translucent and the flag is missing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class SystemBars {

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        final Resources res = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, and the height then stays
        // 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            height = res.getDimensionPixelSize(id);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S_V2) {
            DisplayCutout cutout = CompatAccessors.getCutout(DisplayUtils.getDisplay(context));
            if (cutout != null) {
                int cutoutHeight = ApiCompat.safeInsetTop(cutout);
                // The larger value wins: a 24 px resource height with a 33 px top cutout inset
                // gives 33.
                height = Math.max(height, cutoutHeight);
            }
        }
        return height;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        boolean translucent = false;
        if (window != null) {
            // Translucency counts if either the window flag or the theme attribute is set; the
            // TypedArray is recycled straight after the read.
            TypedArray array = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
            boolean translucentAttr = array.getBoolean(0, false);
            array.recycle();
            translucent = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                    || translucentAttr;
        }
        // The window paints a bar colour only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so an
        // opaque bar without it gets the flag before the colour.
        if (!translucent && !drawsSystemBarBackgrounds(activity)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        window.setStatusBarColor(color);
    }

    public static boolean drawsSystemBarBackgrounds(Activity activity) {
        final Window window = activity.getWindow();
        // Only the window's current flags are read; theme attributes are not consulted here.
        final WindowManager.LayoutParams attrs = window.getAttributes();
        int mask = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        return (attrs.flags & mask) != 0;
    }

    public static boolean shouldInsetStatusBar(Activity activity) {
        final Window window = activity.getWindow();
        if (null == window) {
            return false;
        }
        // The fullscreen window flag, or any of the low-profile, fullscreen or immersive
        // visibility bits, means no status bar inset.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return false;
        }
        final View decorView = window.getDecorView();
        if (null != decorView) {
            int visibility = decorView.getSystemUiVisibility();
            if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                return false;
            }
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                return false;
            }
            if ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0) {
                return false;
            }
        }

        // Otherwise an inset is needed only when a positive status bar height is measured.
        return getStatusBarHeight(activity) > 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        // Without a navigation bar only the bottom cutout inset counts, and only from Android 12L;
        // older versions return 0.
        if (!NavigationBarDetector.hasNavigationBar(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                DisplayCutout cutout = CompatAccessors.getCutout(DisplayUtils.getDisplay(context));
                if (cutout != null) {
                    height = PlatformApi.getCutoutSafeInsetBottom(cutout);
                }
            }
            return height;
        }

        int orientation = context.getResources().getConfiguration().orientation;
        // Any orientation other than portrait, undefined included, uses the landscape dimen.
        final String field = orientation == Configuration.ORIENTATION_PORTRAIT ?
                "navigation_bar_height" : "navigation_bar_height_landscape";
        final Resources res = context.getResources();
        final int id = res.getIdentifier(field, "dimen", "android");
        if (id != 0) {
            height = res.getDimensionPixelSize(id);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S_V2) {
            DisplayCutout cutout = CompatAccessors.getCutout(DisplayUtils.getDisplay(context));
            if (cutout != null) {
                // Here the bottom cutout inset is added to the resource height rather than
                // compared: 48 px plus 20 px gives 68.
                height += PlatformApi.getCutoutSafeInsetBottom(cutout);
            }
        }
        return height;
    }

    public static boolean isNavigationBarAtBottom(Context context) {
        // The real display size is turned into dp by dividing by DisplayUtils.density, a step
        // skipped when density is exactly 1.0.
        Point realSize = new Point();
        DisplayUtils.getRealSize2(context, realSize);
        float screenWidth = realSize.x;
        if (DisplayUtils.density != 1.0f) {
            screenWidth /= DisplayUtils.density;
        }
        float screenHeight = realSize.y;
        if (DisplayUtils.density != 1.0f) {
            screenHeight /= DisplayUtils.density;
        }
        float shortestWidth = Math.min(screenWidth, screenHeight);
        // True when the shortest side is at least 600 dp or the screen is in portrait; a 1080 by
        // 2400 px screen at density 2.75 is about 393 by 873 dp, so only portrait makes it true.
        boolean isTablet = shortestWidth >= 600 || context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        return isTablet;
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        boolean translucent = false;
        if (window != null) {
            TypedArray array = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentNavigation});
            boolean translucentAttr = array.getBoolean(0, false);
            array.recycle();
            translucent = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
                    || translucentAttr;
        }
        if (!translucent && !drawsSystemBarBackgrounds(activity)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        window.setNavigationBarColor(color);
    }

    /**
     * True only when the navigation bar is present and at the bottom and the layout extends
     * behind it. A missing window gives false.
     */
    public static boolean drawsBehindBottomNavigationBar(Activity activity) {
        if (SystemBars.isNavigationBarAtBottom(activity)) {
            Window window = activity.getWindow();
            if (window == null) {
                return false;
            }
            // The decor view is read only after the null-window check above.
            int visibility = window.getDecorView().getSystemUiVisibility();
            // The full flag is compared so only a set LAYOUT_HIDE_NAVIGATION bit qualifies, and a
            // navigation bar must also be present.
            boolean layoutHidesNavigation = (visibility
                    & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            if (layoutHidesNavigation && NavigationBarDetector.hasNavigationBar(activity)) {
                return true;
            }
        }
        return false;
    }
}
