/*
 * Works out once a yes/no device check for SdkCheck: below API 28 it is false, and at 28 or above
 * the brand and build checks decide.
 */
package unnamed;

import android.os.Build;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class SdkCheckSupplier extends Lambda implements Supplier {
    public static final SdkCheckSupplier INSTANCE = new SdkCheckSupplier(0);

    // true on API 28+ unless the device or manufacturer is excluded
    @Override
    public final Object getValue() {
        int sdk = Build.VERSION.SDK_INT;
        boolean result = false;
        if (sdk >= 28) {
            CoreApp app = (CoreApp) BaseApp.getInstance();
            // An Android One or Google Dialer Go device goes to the else branch and gets true.
            if (!DeviceInfoUtils.isAndroidOne(app) && !DeviceInfoUtils.isGoogleDialerGo(app)) {
                BaseApp context2 = BaseApp.getInstance();
                if (!DeviceInfoUtils.isGoogleDialerGo(context2) && !DeviceInfoUtils.isAndroidOne(context2)) {
                    LazySingleton singleton = LazySingleton.getInstance();
                    // Integer.MIN_VALUE marks the property as not yet read. The first call caches
                    // the value in the singleton, and a nonzero value returns true at once.
                    if (singleton.cachedHour == Integer.MIN_VALUE) {
                        singleton.cachedHour = DeviceUtils.getIntProperty("ro.lineage.build.version.plat.sdk");
                    }
                    if (singleton.cachedHour != 0) {
                        return Boolean.TRUE;
                    }
                }
                // Otherwise the result is true except on Oppo at API 30, Samsung, MIUI, or an
                // "lge" or "htc" manufacturer, matched ignoring case.
                if ((sdk != 30 || !DeviceInfoUtils.isOppo()) && !DeviceInfoUtils.isSamsung() && !DeviceInfoUtils.isMiui()) {
                    String str = Build.MANUFACTURER;
                    if (!"lge".equalsIgnoreCase(str) && !"htc".equalsIgnoreCase(str)) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
        }
        return Boolean.valueOf(result);
    }

    public SdkCheckSupplier(int i) {
        super(i);
    }
}
