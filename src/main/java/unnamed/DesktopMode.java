/*
 * Detects, through reflection on the "desktopmode" system service, whether the device's desktop
 * mode is currently enabled. initReflection does its lookup once, guarded by checked, and caches
 * the service's state object and its getEnabled method in static fields; it reports support only
 * when both were found. isDeXMode calls it first, then repeats the whole reflective lookup on
 * every call and compares getEnabled's integer with the state class's ENABLED field. Every
 * reflection failure is caught, logged or reported, and yields false.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Class to support Samsung DeX
 */
public final class DesktopMode {
    public static Object desktopModeState;
    public static Method getEnabledMethod;
    public static boolean checked;

    public static boolean isSupported() {
        // Support needs the device check to pass and API level N or higher. Otherwise
        // initReflection returns false without touching the service.
        return DeviceInfoUtils.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean initReflection(BaseApp ctx) {
        if (!isSupported()) {
            return false;
        }
        // checked is set before the lookup, so a failed lookup is not retried and later calls keep
        // returning the same cached result.
        if (!checked) {
            checked = true;
            Object obj = ctx.getApplicationContext().getSystemService("desktopmode");
            if (null != obj) {
                try {
                    @SuppressLint({"DiscouragedPrivateApi", "PrivateApi"})
                    Method method = obj.getClass().getDeclaredMethod("getDesktopModeState");
                    desktopModeState = method.invoke(obj);
                    Class<?> clz = desktopModeState.getClass();

                    @SuppressLint("DiscouragedPrivateApi")
                    Method methodGetEnabled = clz.getDeclaredMethod("getEnabled");
                    getEnabledMethod = methodGetEnabled;

                    Field field = clz.getDeclaredField("ENABLED");
                    // The value of ENABLED is discarded here. Both cached fields are already
                    // assigned above, so a failure at this step is only logged and does not change
                    // the result.
                    field.getInt(clz);
                } catch (Throwable e) {
                    AppLog.logInfo(ctx, "Samsung DeX IsDesktopMode() not supported due to " + e.getMessage());
                }
            }
        }

        return null != getEnabledMethod && null != desktopModeState;
    }

    public static boolean isDeXMode(BaseApp ctx) {
        if (!initReflection(ctx)) {
            return false;
        }
        boolean ret = false;
        Context context = ctx.getApplicationContext();

        Object obj = context.getSystemService("desktopmode");
        if (null != obj) {
            try {
                @SuppressLint({"DiscouragedPrivateApi", "PrivateApi"})
                Method method = obj.getClass().getDeclaredMethod("getDesktopModeState");
                // The service and its state are fetched fresh on each call rather than taken from
                // the cached static fields.
                Object desktopModeState = method.invoke(obj);
                Class<?> clz = desktopModeState.getClass();

                @SuppressLint("DiscouragedPrivateApi")
                Method methodGetEnabled = clz.getDeclaredMethod("getEnabled");
                int enabled = (Integer)methodGetEnabled.invoke(desktopModeState);

                Field field = clz.getDeclaredField("ENABLED");
                int val = field.getInt(clz);
                // True only when getEnabled returns exactly the value read from ENABLED. A null or
                // non-Integer result from invoke fails the cast or unboxing, is reported, and
                // leaves ret false.
                ret = enabled == val;
            } catch (Throwable e) {
                BaseApp.reportException("Samsung DeX IsDesktopMode()", e);
            }
        }

        return ret;
    }
}
