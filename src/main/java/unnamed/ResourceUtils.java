/*
 * Resource lookup helpers that work from the application context held by BaseApp. They find
 * framework array ids by name, compute the disabled-state alpha as an integer, build system
 * Resources set to the system locales, and read boolean values from an installed package by name.
 * Most lookup failures end in 0, a fallback value or null instead of an exception.
 */
package unnamed;

import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.res.ResourcesCompat;

public final class ResourceUtils {

    /**
     * Volatile so that the double-checked locking in getLocalizedResources publishes a fully built
     * object to other threads.
     */
    public static volatile Resources cachedSystemResources;
    public static final Object lock = new Object();

    /**
     * Looks the name up as an "array" in the "android" framework package. The result is 0 when
     * there is no app context or resources, or when the lookup throws.
     */
    public static int getArrayResourceId(String str) {
        Integer num = null;
        Context context = BaseApp.getInstance();
        if (context != null && context.getResources() != null) {
            try {
                num = Integer.valueOf(context.getResources().getIdentifier(str, "array", "android"));
            } catch (Throwable t) {
            }
        }
        return num == null ? 0 : num.intValue();
    }

    /**
     * Starts from the AppCompat light disabled-alpha dimension and lets the theme's disabledAlpha
     * override it. The result is scaled and rounded: 0.5 gives 0.5 * 256 + 0.5 = 128.5, truncated
     * to 128.
     */
    public static int getDisabledAlpha(Context context) {
        float alphaValue = ResourcesCompat.getFloat(context.getResources(), androidx.appcompat.R.dimen.abc_disabled_alpha_material_light);
        TintTypedArray ta = ThemeAttrs2.obtainStyledAttr(context, android.R.attr.disabledAlpha);
        if (ta != null) {
            try {
                alphaValue = ta.getFloat(0, alphaValue);
            } catch (Exception e) {
            } finally {
                // Recycled in finally, so the typed array is released even when reading it fails.
                ta.recycle();
            }
        }
        return (int) (alphaValue * 256.0f + 0.5f);
    }

    public static Resources getLocalizedResources() {
        Resources systemResources = Resources.getSystem();
        Context context = BaseApp.getInstance();
        // Without an app context or an app locale config, plain system resources are returned
        // uncached.
        if (context == null || !AppLocaleConfig.hasAppLocaleConfig(context)) {
            return systemResources;
        }
        // Built only once per process. Later changes to the system locales are not picked up.
        if (cachedSystemResources == null) {
            synchronized (lock) {
                if (cachedSystemResources == null) {
                    LocaleManager lm = (LocaleManager) context.getSystemService(Context.LOCALE_SERVICE);
                    // If no LocaleManager is available, the unmodified system resources are what
                    // gets cached.
                    if (lm != null) {
                        Configuration cfg = new Configuration(systemResources.getConfiguration());
                        SystemApiHelper.setLocales(cfg, lm.getSystemLocales());
                        systemResources = new Resources(systemResources.getAssets(), systemResources.getDisplayMetrics(), cfg);
                    }
                    cachedSystemResources = systemResources;
                }
            }
        }
        return cachedSystemResources;
    }

    /**
     * Returns a tri-state result: null means the package, the id or the value could not be
     * resolved. When log is true, the missing package or id is written to the run log.
     */
    public static Boolean getBooleanResource(Context context, String str, String str2, boolean log) {
        Resources resources = null;
        if ("android".equals(str)) {
            resources = context.getResources();
        } else {
            try {
                resources = InstallTimeUtils.getPackageManager(context).getResourcesForApplication(str);
            } catch (Exception e) {
            }
            if (resources == null) {
                if (log) {
                    RunLogHelper.logEvent(context, "failed to find resource of ".concat(str));
                }
                return null;
            }
        }
        int resId = 0;
        try {
            // Resolves the name as a "bool" inside the named package. Both a missing name and a
            // thrown error leave the id at 0.
            resId = resources.getIdentifier(str2, "bool", str);
        } catch (Throwable t) {
        }
        if (resId == 0) {
            if (log) {
                RunLogHelper.logEvent(context, "failed to get id for " + str + ".R.bool." + str2);
            }
            return null;
        }
        try {
            return Boolean.valueOf(resources.getBoolean(resId));
        } catch (Exception e) {
            BaseApp.reportException("failed to get value from ".concat(str2), e);
            return null;
        }
    }
}
