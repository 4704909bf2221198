/*
 * Reports a toggle setting as supported only when one of three fixed companion packages is
 * installed at a high enough version, and supplies a lazily built, shared feature descriptor for
 * it. isSupported repeats the package lookup on every call.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;

public abstract class DataOnOffPackageLookup extends BaseToggleSetting {
    /**
     * Checks the names in list order and returns the first one that qualifies, or null when none
     * do.
     */
    public static String findDataOnOffPackage() {
        Random random = CoreApp.random;
        PackageManager packageManager = BaseApp.getInstance().getPackageManager();
        String[] strArr = {"com.lorsaza.gphone.aDataOnOff.pro", "com.lorsaza.gphone.aDataOnOff", "com.lorsaza.gphone.aDataOnOff.debug"};
        for (int i = 0; i < 3; i++) {
            String str = strArr[i];
            if (getValidPackageInfo(packageManager, str) != null) {
                return str;
            }
        }
        return null;
    }

    /**
     * Only the last five decimal digits of versionCode count: 203250 gives 3250 and passes, while
     * 103000 gives 3000 and fails. A missing package or any lookup exception yields null.
     */
    public static PackageInfo getValidPackageInfo(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null && packageInfo.versionCode % 100000 >= 3229) {
                return packageInfo;
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public final Feature getFeature() {
        // The second null check inside the lock stops two racing callers from each building an
        // instance.
        if (Feature.ProfileFeature.instance == null) {
            synchronized (Feature.ProfileFeature.class) {
                if (Feature.ProfileFeature.instance == null) {
                    Feature.ProfileFeature feature = new Feature.ProfileFeature();
                    feature.packageName = "com.lorsaza.gphone.aDataOnOff";
                    feature.label = "2 Battery";
                    Feature.ProfileFeature.instance = feature;
                }
            }
        }
        return Feature.ProfileFeature.instance;
    }

    @Override
    public final boolean isSupported() {
        return findDataOnOffPackage() != null;
    }
}
