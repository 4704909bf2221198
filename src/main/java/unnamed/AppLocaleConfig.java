package unnamed;

import android.app.LocaleConfig;
import android.content.Context;

import androidx.core.os.LocaleListCompat;

public final class AppLocaleConfig {
    public static final Object LOCK;

    public static LocaleListCompat appLocales;

    /**
     * Holds 'y' only after a successful LocaleConfig load, and starts as 'n'.
     */
    public static char localeStatus;

    /**
     * Checks if this application has a LocaleConfig.
     *
     * <p>The supported locales are loaded once and cached in [appLocales].
     *
     * @param context to retrieve LocaleConfig of this application.
     * @return True if the application has a LocaleConfig.
     */
    public static final boolean hasAppLocaleConfig(final Context context) {
        // Before Android 13 this returns false without loading anything, so appLocales stays null.
        if (!DeviceInfoUtils.isAndroid13OrNewer()) {
            return false;
        }

        // LOCK makes the load run once. A non-null appLocales marks it as done.
        synchronized (LOCK) {
            if (appLocales == null) {
                final LocaleConfig localeConfig = new LocaleConfig(context);
                if (localeConfig.getStatus() == LocaleConfig.STATUS_SUCCESS) {
                    localeStatus = 'y';
                    appLocales = LocaleListCompat.wrap(localeConfig.getSupportedLocales());
                }
                else {
                    localeStatus = 'n';
                    // A failed load still caches an empty list, so it is never retried.
                    appLocales = LocaleListCompat.getEmptyLocaleList();
                }
            }
            return localeStatus == 'y';
        }
    }

    static {
        localeStatus = 'n';
        LOCK = new Object();
    }
}
