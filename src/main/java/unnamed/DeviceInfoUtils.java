/*
 * Device and platform checks. The API-level helpers compare Build.VERSION.SDK_INT against fixed
 * levels, and the target helpers also require the app's target SDK to reach the same level.
 * Feature and manufacturer flags are computed once and cached in LazySingleton char fields, where
 * 0 means not yet computed and 'y' or 'n' holds the answer. System properties are cached as
 * strings, with "" standing for absent. The manufacturer checks and isMiui return false on devices
 * that report either of the two system features.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 設備信息工具類
 * 提供各種設備相關的判斷方法
 */
public final class DeviceInfoUtils {

    /**
     * Reads the first system feature once and caches the answer in secondChar. If no
     * PackageManager is available, 'n' is cached and never retried.
     */
    public static boolean isAndroidOne(BaseApp owner) {
        LazySingleton lazySingleton = LazySingleton.getInstance();
        char firstChar = lazySingleton.secondChar;

        if (firstChar == 0) {
            PackageManager packageManager = InstallTimeUtils.getPackageManager(owner);

            if (packageManager != null) {
                firstChar = packageManager.hasSystemFeature("com.google.android.feature.ANDROID_ONE_EXPERIENCE") ? 'y' : 'n';
            } else {
                firstChar = 'n';
            }

            lazySingleton.secondChar = firstChar;
        }

        return firstChar == 'y';
    }

    public static boolean isAndroid10OrNewer() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isAtMostAndroid12L() {
        return Build.VERSION.SDK_INT <= 32;
    }

    public static boolean isAndroid11OrNewer() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Both conditions must hold, so on API 33 an app that targets 31 gets false.
     */
    public static boolean targetsAndroid13(Context context) {
        return isAndroid13OrNewer() && SdkVersions.getTargetSdk(context) >= 33;
    }

    public static boolean isAndroid12OrNewer() {
        return Build.VERSION.SDK_INT >= 31;
    }

    /**
     * This is the plain negation, so it is also true on any device below API 26 whatever the
     * target.
     */
    public static boolean targetsBelowAndroid8(Context context) {
        return !targetsAndroid8(context);
    }

    public static boolean targetsAndroid12(Context context) {
        return isAndroid12OrNewer() && SdkVersions.getTargetSdk(context) >= 31;
    }

    public static boolean isAndroid9OrNewer() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean targetsAndroid9(CoreApp coreApp) {
        return isAndroid9OrNewer() && SdkVersions.getTargetSdk(coreApp) >= 28;
    }

    public static boolean isAndroid13OrNewer() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static boolean isAndroid7OrNewer() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAndroid8OrNewer() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean targetsAndroid11(Context context) {
        return isAndroid11OrNewer() && SdkVersions.getTargetSdk(context) >= 30;
    }

    /**
     * Integer.MIN_VALUE in cachedMinute marks a value not yet read. A zero property falls back to
     * the first run of digits in the version name, so "V12" gives 12. No digits, an empty name or
     * a run too long for an int gives 0. The result is cached even when it is 0.
     */
    public static int getMiuiVersionCode() {
        LazySingleton lazySingleton = LazySingleton.getInstance();
        int codeValue = lazySingleton.cachedMinute;

        if (codeValue == Integer.MIN_VALUE) {
            codeValue = DeviceUtils.getIntProperty("ro.miui.ui.version.code");

            if (codeValue == 0) {
                String versionName = getMiuiVersionName();
                if (!TextUtils.isEmpty(versionName)) {
                    Matcher matcher = Pattern.compile("\\d+").matcher(versionName);
                    if (matcher.find()) {
                        try {
                            codeValue = Integer.parseInt(matcher.group());
                        } catch (NumberFormatException e) {
                            codeValue = 0;
                        }
                    } else {
                        codeValue = 0;
                    }
                } else {
                    codeValue = 0;
                }
            }

            lazySingleton.cachedMinute = codeValue;
        }

        return lazySingleton.cachedMinute;
    }

    public static boolean isOppo() {
        LazySingleton lazySingleton = LazySingleton.getInstance();
        char oppoFlag = lazySingleton.firstChar;

        if (oppoFlag == 0) {
            BaseApp baseApp = BaseApp.getInstance();
            if (!isGoogleDialerGo(baseApp) && !isAndroidOne(baseApp)) {
                String manufacturer = Build.MANUFACTURER;
                // The manufacturer is matched case-insensitively against two names, and the answer
                // is cached in firstChar.
                oppoFlag = "oppo".equalsIgnoreCase(manufacturer) || "realme".equalsIgnoreCase(manufacturer) ? 'y' : 'n';
            } else {
                oppoFlag = 'n';
            }
            lazySingleton.firstChar = oppoFlag;
        }

        return oppoFlag == 'y';
    }

    public static String getMiuiVersionName() {
        LazySingleton lazySingleton = LazySingleton.getInstance();
        String versionName = lazySingleton.displayName;

        // A missing property is stored as "", so null in the cache only means not yet looked up.
        if (versionName == null) {
            versionName = DeviceUtils.getStringProperty("ro.miui.ui.version.name", null);
            if (versionName == null) {
                versionName = "";
            }
            lazySingleton.displayName = versionName;
        }

        return versionName;
    }

    public static boolean targetsAndroid8(Context context) {
        return isAndroid8OrNewer() && SdkVersions.getTargetSdk(context) >= 26;
    }

    public static boolean isSamsung() {
        LazySingleton lazySingleton = LazySingleton.getInstance();
        char samsungFlag = lazySingleton.seventhChar;

        if (samsungFlag == 0) {
            BaseApp baseApp = BaseApp.getInstance();
            if (!isGoogleDialerGo(baseApp) && !isAndroidOne(baseApp)) {
                samsungFlag = "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? 'y' : 'n';
            } else {
                samsungFlag = 'n';
            }
            lazySingleton.seventhChar = samsungFlag;
        }

        return samsungFlag == 'y';
    }

    public static boolean isVivo() {
        LazySingleton lazySingleton = LazySingleton.getInstance();
        char vivoFlag = lazySingleton.sixthChar;

        if (vivoFlag == 0) {
            BaseApp baseApp = BaseApp.getInstance();
            if (!isGoogleDialerGo(baseApp) && !isAndroidOne(baseApp)) {
                vivoFlag = "vivo".equalsIgnoreCase(Build.MANUFACTURER) ? 'y' : 'n';
            } else {
                vivoFlag = 'n';
            }
            lazySingleton.sixthChar = vivoFlag;
        }

        return vivoFlag == 'y';
    }

    public static long getOneUiVersion() {
        LazySingleton lazySingleton = LazySingleton.getInstance();
        String version = lazySingleton.longName;

        if (version == null) {
            version = DeviceUtils.getStringProperty("ro.build.version.oneui", null);
            if (version == null) {
                version = "";
            }
            lazySingleton.longName = version;
        }

        // Only the raw string is cached, so parsing runs on every call; an empty or non-numeric
        // value gives -1.
        if (!version.isEmpty()) {
            try {
                return Long.parseLong(version);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public static boolean isGoogleDialerGo(BaseApp baseApp) {
        LazySingleton lazySingleton = LazySingleton.getInstance();
        char dialerFlag = lazySingleton.thirdChar;

        // Uses the same caching scheme as the first feature check, but with thirdChar.
        if (dialerFlag == 0) {
            PackageManager packageManager = InstallTimeUtils.getPackageManager(baseApp);

            if (packageManager != null) {
                dialerFlag = packageManager.hasSystemFeature("com.google.android.apps.dialer.GO_EXPERIENCE") ? 'y' : 'n';
            } else {
                dialerFlag = 'n';
            }

            lazySingleton.thirdChar = dialerFlag;
        }

        return dialerFlag == 'y';
    }

    public static boolean isMiui() {
        // Not cached itself, though each part it calls is. A non-empty version name counts only
        // when neither system feature is present.
        boolean noMiuiVersion = getMiuiVersionName().isEmpty();
        boolean result = false;

        if (!noMiuiVersion) {
            BaseApp baseApp = BaseApp.getInstance();
            if (!isGoogleDialerGo(baseApp) && !isAndroidOne(baseApp)) {
                result = true;
            }
        }

        return result;
    }
}
