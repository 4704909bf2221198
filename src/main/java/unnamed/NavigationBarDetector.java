/*
 * Decides whether the device shows a navigation bar. It combines the framework
 * config_showNavigationBar value, or the permanent-menu-key check when that resource is missing,
 * with the qemu.hw.mainkeys property read once at class load, vendor-specific gesture settings,
 * and, for an Activity context, the decor view's hide-navigation flag. After the property value 0
 * has overridden a false config value, each later check can only turn the answer to false.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.Method;

/**
 * Check navigation bar state.
 * 检测手机是否有导航栏
 */
public final class NavigationBarDetector {
    // DEBUG NOTES:
    //   qemu.hw.mainkeys=1: hide navigation bar.
    //   qemu.hw.mainkeys=0: force show navigation bar.
    //   qemu.hw.mainkeys not set: decided by config_showNavigationBar.
    public static final String QEMU_MAIN_KEYS;

    static {
        // A failed read leaves the value null, which hasNavigationBar treats as unset.
        String mainKeys = null;
        try {
            mainKeys = DeviceUtils.getStringProperty("qemu.hw.mainkeys", null);
        } catch (Throwable t) {/* ignore */}
        QEMU_MAIN_KEYS = mainKeys;
    }

    public static final boolean hasNavigationBar(final Context ctx) {
        final Resources res = ctx.getResources();
        // Looks up the framework boolean by name; a zero id means the resource is absent, and the
        // menu-key check is used instead.
        final int resId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resId != 0) {
            final boolean showNavBar = res.getBoolean(resId);

            // check override hardware key by DEBUG config.
            boolean forceShown = false;
            if (QEMU_MAIN_KEYS != null) {
                if (ObjectUtils.areEqual("1", QEMU_MAIN_KEYS)) {
                    return false;
                }
                // Only the exact values 1 and 0 have an effect; any other value behaves as unset.
                forceShown = ObjectUtils.areEqual("0", QEMU_MAIN_KEYS);
            }
            if (!forceShown && !showNavBar) {
                return false;
            }
        } else if (ViewConfiguration.get(ctx).hasPermanentMenuKey()) {
            return false;
        }

        // override for navigation gesture settings.
        final boolean navBarHidden;
        // Gesture-navigation settings use vendor-specific keys; a nonzero value means the bar is
        // hidden, and a missing key reads as 0.
        if (DeviceInfoUtils.isSamsung()) {
            // only for Samsung devices.
            navBarHidden = Settings.Global.getInt(ctx.getContentResolver(), "navigationbar_hide_bar_enabled", 0) != 0;
        } else if (DeviceInfoUtils.isMiui()) {
            // only for Xiaomi devices.
            navBarHidden = Settings.Global.getInt(ctx.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
        } else {
            final LazySingleton props = LazySingleton.getInstance();
            // The vendor build-version property is cached in the shared singleton; an empty string
            // records that it was read and found absent, so the lookup runs only once.
            if (props.shortName == null) {
                final String ver = DeviceUtils.getStringProperty("ro.build.version.emui", null);
                props.shortName = ver == null ? "" : ver;
            }
            final BaseApp app;
            if (!props.shortName.isEmpty()
                    && !DeviceInfoUtils.isAndroidOne(app = BaseApp.getInstance())
                    && !DeviceInfoUtils.isGoogleDialerGo(app)) {
                // HUAWEI devices.
                navBarHidden = Settings.Global.getInt(ctx.getContentResolver(), "navigationbar_is_min", 0) != 0;
            } else {
                // Other devices count as hidden only when one of these vendor checks matches and
                // the secure gesture key is nonzero.
                navBarHidden = (DeviceInfoUtils.isVivo() || DeviceInfoUtils.isOppo())
                        && Settings.Secure.getInt(ctx.getContentResolver(), "navigation_gesture_on", 0) != 0;
            }
        }

        boolean _hasNavBar = !navBarHidden;
        if (_hasNavBar && (ctx instanceof Activity)) {
            final Window wnd = ((Activity) ctx).getWindow();
            // An Activity without a window is taken as having the bar.
            if (wnd == null) return true;
            final ViewGroup decorView = (ViewGroup) wnd.getDecorView();
            // A bar hidden through the system UI visibility flags counts as absent.
            if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) _hasNavBar = false;
        }
        return _hasNavBar;
    }
}
