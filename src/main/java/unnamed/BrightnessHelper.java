/*
 * Reads screen brightness limits and a little power-manager state. getBrightnessConstraint starts
 * from the static BrightnessLimits values and prefers the value from
 * PowerManager.getBrightnessConstraint(int) when that method is found and returns non-null.
 * initReflection runs the reflective lookups the first time it is called and caches the Method
 * objects in static fields. A lookup that fails is reported and leaves its field null.
 * Auto-brightness availability comes from a framework boolean resource and is cached after the
 * first read.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.lang.reflect.Method;

public final class BrightnessHelper {

    public static boolean isAutoBrightnessAvailable(Context context) {
        // The result is computed once and then reused. A null resource value counts as
        // unavailable.
        if (autoBrightnessAvailable == null) {
            Boolean val = ResourceUtils.getBooleanResource(context, "android",
                    "config_automatic_brightness_available", true);
            autoBrightnessAvailable = val != null && val;
        }
        return autoBrightnessAvailable;
    }

    /**
     * Null until the first isAutoBrightnessAvailable call, then holds that call's result.
     */
    public static Boolean autoBrightnessAvailable;
    public static int getMaxBrightnessSetting() {
        return ((Number) BrightnessLimits.DEFAULT_BRIGHTNESS.getValue()).intValue();
    }

    public static PowerManager getPowerManager(Context ctx) {
        return (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
    }

    public static int getMaxBrightness() {
        return ((Number) BrightnessLimits.MAX_BRIGHTNESS.getValue()).intValue();
    }

    public static int getDefaultBrightness() {
        return ((Number) BrightnessLimits.DEFAULT_BRIGHTNESS.getValue()).intValue();
    }

    public static int getMinBrightness() {
        return ((Number) BrightnessLimits.MIN_BRIGHTNESS.getValue()).intValue();
    }

    public static Method minBrightnessMethod;
    public static Method maxBrightnessMethod;
    public static Method defaultBrightnessMethod;
    public static Method brightnessConstraintMethod;
    /**
     * Guards initReflection so each lookup runs at most once per process.
     */
    public static boolean reflectionInitialized;

    public static void initReflection() {
        if (reflectionInitialized) {
            return;
        }
        // The flag is set before any lookup, so a lookup that throws is reported once and never
        // retried.
        reflectionInitialized = true;

        try {
            minBrightnessMethod =
                    PowerManager.class.getMethod("getMinimumScreenBrightnessSetting");
        } catch (Exception e) {
            logReflectionFailure("getMinimumScreenBrightnessSetting", e);
        }

        try {
            maxBrightnessMethod =
                    PowerManager.class.getMethod("getMaximumScreenBrightnessSetting");
        } catch (Exception e) {
            logReflectionFailure("getMaximumScreenBrightnessSetting", e);
        }

        try {
            defaultBrightnessMethod =
                    PowerManager.class.getMethod("getDefaultScreenBrightnessSetting");
        } catch (Exception e) {
            logReflectionFailure("getDefaultScreenBrightnessSetting", e);
        }

        // The constraint method is only looked up on API 30 and later. When DeviceInfoUtils
        // reports the app targets Android 12, it goes through ReflectUtil.getHiddenMethod;
        // otherwise it uses a plain public getMethod.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                if (DeviceInfoUtils.targetsAndroid12(BaseApp.getInstance())) {
                    brightnessConstraintMethod =
                            ReflectUtil.getHiddenMethod(PowerManager.class,
                                    "getBrightnessConstraint", Integer.TYPE);
                } else {
                    brightnessConstraintMethod =
                                    PowerManager.class.getMethod(
                                            "getBrightnessConstraint", Integer.TYPE);
                }
            } catch (Exception e) {
                logReflectionFailure("getBrightnessConstraint", e);
            }
        }
    }

    /**
     * Each failed lookup is reported through BaseApp with the PowerManager method name in the
     * message.
     */
    public static void logReflectionFailure(String methodName, Exception e) {
        BaseApp.reportException("failed to find PowerManager." + methodName + "() method", e);
    }

    /**
     * which selects the limit: 0 minimum, 1 maximum, 2 default; any other value starts from 0. For
     * example, which=1 with no reflected method gives getMaxBrightness() as a float. When the
     * reflected call returns a non-null Float, that value wins; if the call throws, it silently
     * falls back.
     */
    public static float getBrightnessConstraint(CoreApp ctx, int which) {
        // Makes sure brightnessConstraintMethod has been looked up before it is checked below.
        initReflection();
        float value = 0;
        switch (which) {
            case 0: // minimum
                value = getMinBrightness();
                break;
            case 1: // maximum
                value = getMaxBrightness();
                break;
            case 2: // default
                value = getDefaultBrightness();
                break;
        }
        if (brightnessConstraintMethod != null) {
            try {
                final PowerManager manager = getPowerManager(ctx);
                Float f = (Float) brightnessConstraintMethod.invoke(manager, which);
                if (f != null) {
                    return f;
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return value;
    }

    /**
     * Returns false when there is no power manager or the query throws, so callers cannot tell
     * "not exempt" apart from "unknown".
     */
    public static boolean isIgnoringBatteryOptimizations(Context ctx) {
        final PowerManager manager = getPowerManager(ctx);
        if (manager != null) {
            try {
                return manager.isIgnoringBatteryOptimizations(ctx.getPackageName());
            } catch (Throwable e) {
                // ignore
            }
        }
        return false;
    }
}
