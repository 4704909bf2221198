/*
 * Static helpers that detect mobile network, voice and telephony support, and that switch mobile
 * data on or off. Each detection result is cached in a static field after its first computation,
 * so later calls skip the system queries. setMobileDataEnabled() needs isDataToggleAvailable(),
 * which needs hasMobileNetwork(). It then takes one of three routes: a reflective TelephonyManager
 * call when DeviceTasks grants the app permission, MobileDataToggler on Android 12 or newer, or
 * per-subscription shell commands with MobileDataToggler as the fallback.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.lang.reflect.Method;
import java.util.List;

public final class DeviceTelephony {

    /**
     * Cached result of hasMobileNetwork(); null means it has not been computed yet.
     */
    public static Boolean sMobileNetworkSupported;
    /**
     * Set before the lookup runs, so the reflective lookup of isNetworkSupported is attempted at
     * most once, even if it throws.
     */
    public static boolean sNetworkSupportedInit;
    public static Method sIsNetworkSupported;

    public static boolean hasMobileNetwork() {
        if (null == sMobileNetworkSupported) {
            final ConnectivityManager manager = ((CoreApp) BaseApp.getInstance()).getConnectivityManager();
            boolean supported = false;

            if (!sNetworkSupportedInit) {
                sNetworkSupportedInit = true;
                try {
                    final BaseApp app = BaseApp.getInstance();
                    // On Android 9 or newer with a target SDK of 29 or more, the hidden method is
                    // only fetched through ReflectUtil. When ReflectUtil is unsupported, the
                    // method stays null and the feature checks below decide.
                    if (DeviceInfoUtils.isAndroid9OrNewer() && SdkVersions.getTargetSdk(app) >= 29) {
                        if (ReflectUtil.isSupported()) {
                            sIsNetworkSupported = ReflectUtil.getHiddenMethod(ConnectivityManager.class, "isNetworkSupported", int.class);
                        } else {
                            sIsNetworkSupported = null;
                        }
                    } else {
                        sIsNetworkSupported = ConnectivityManager.class.getMethod("isNetworkSupported", int.class);
                    }
                } catch (final Exception e) {
                    BaseApp.reportException("ConnectivityManager.isNetworkSupported", e);
                }
            }

            final Method method = sIsNetworkSupported;
            boolean resolved = false;

            if (null != method) {
                try {
                    supported = (Boolean) method.invoke(manager, 0);
                    resolved = true;
                } catch (final Exception e) {
                    // fall back to the system properties and features below
                }
            }

            // Reached when there is no method or invoking it threw.
            if (!resolved) {
                // If ro.radio.noril is set and the device has Wi-Fi, supported stays false.
                // Otherwise the telephony feature decides; for example, ro.radio.noril false on a
                // phone with telephony gives true.
                if (!DeviceUtils.getBooleanProperty("ro.radio.noril") || !InstallTimeUtils.getPackageManager(BaseApp.getInstance()).hasSystemFeature("android.hardware.wifi")) {
                    supported = InstallTimeUtils.getPackageManager(BaseApp.getInstance()).hasSystemFeature("android.hardware.telephony");
                }
            }

            // Stored even when false, so a failed detection is not retried.
            sMobileNetworkSupported = supported;
        }

        return sMobileNetworkSupported;
    }

    public static volatile Boolean sVoiceCapable;

    /**
     * Double-checked locking on the volatile field, with TelephonyHelper.class as the lock,
     * computes this once. Devices without any telephony feature report false without asking
     * TelephonyManager.
     */
    public static boolean isVoiceCapable2() {
        if (null == sVoiceCapable) {
            synchronized (TelephonyHelper.class) {
                if (null == sVoiceCapable) {
                    boolean capable = false;
                    if (hasTelephony()) {
                        final TelephonyManager tm = ((CoreApp) BaseApp.getInstance()).getTelephonyManager();
                        capable = tm.isVoiceCapable();
                    }
                    sVoiceCapable = capable;
                }
            }
        }

        return sVoiceCapable;
    }

    public static Boolean sTelephonyFeature;

    public static boolean hasTelephony() {
        if (null == sTelephonyFeature) {
            final PackageManager pm = BaseApp.getInstance().getPackageManager();
            // The generic, CDMA or GSM telephony feature each counts.
            sTelephonyFeature = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                    || pm.hasSystemFeature("android.hardware.telephony.cdma")
                    || pm.hasSystemFeature("android.hardware.telephony.gsm");
        }

        return sTelephonyFeature;
    }

    public static boolean sSettingsPref;

    public static boolean isDataToggleAvailable() {
        if (!hasMobileNetwork()) {
            return false;
        }

        // Beyond mobile network support, both PrefWnd checks must pass: root access enabled and
        // the cached flag.
        return PrefWnd.isRootAccessEnabled((CoreApp) BaseApp.getInstance()) && PrefWnd.getCachedFlag();
    }

    public static Method setDataEnabledMethod;

    public static boolean setMobileDataEnabled(final boolean so) {
        if (!isDataToggleAvailable()) {
            return false;
        }

        final CoreApp ctx = (CoreApp) BaseApp.getInstance();

        // While airplane mode is switching, the request is dropped but reported as success.
        if (AirplaneMode.isSwitching()) {
            AppLog.logInfo(ctx, "abort due to airplane is on");
            return true;
        }

        boolean succ = true;

        if (DeviceTasks.hasAppPermission(ctx)) {
            final CoreApp context = (CoreApp) BaseApp.getInstance();
            // MobileDataToggler.isLoaded is set even when the lookup fails. A missing
            // setDataEnabled method then makes every later call return false without retrying.
            if (!MobileDataToggler.isLoaded) {
                try {
                    (setDataEnabledMethod = TelephonyManager.class.getMethod("setDataEnabled", boolean.class)).setAccessible(true);
                } catch (final Exception e) {
                    AppLog.logError(context, "EnableMobileData.sys init error", e);
                }
                MobileDataToggler.isLoaded = true;
            }

            if (null == setDataEnabledMethod) {
                return false;
            }

            final TelephonyManager tm = context.getTelephonyManager();
            try {
                setDataEnabledMethod.invoke(tm, so);
            } catch (final Exception e) {
                BaseApp.reportException("EnableMobileData.sys error enable=" + so, e);
                return false;
            }
        } else if (DeviceInfoUtils.isAndroid12OrNewer()) {
            // On Android 12 or newer without the app permission, MobileDataToggler.setEnabled
            // alone decides the result.
            succ = MobileDataToggler.setEnabled(so);
        } else {
            final CoreApp context = (CoreApp) BaseApp.getInstance();
            try {
                final String code = MobileDataToggler.getTransactionCode();
                // An empty transaction code skips the shell commands and goes straight to the
                // fallback at the end.
                if (!TextUtils.isEmpty(code)) {
                    final List<SubscriptionInfo> subscriptions = context.getSubscriptionManager().getActiveSubscriptionInfoList();
                    if (null != subscriptions) {
                        final int size = subscriptions.size();
                        // allOk starts false for an empty list, so having no subscriptions falls
                        // through to the fallback. Two subscriptions where the second command
                        // fails also fall through.
                        boolean allOk = size > 0;
                        for (int i = 0; i < size; i++) {
                            final int subscriptionId = subscriptions.get(i).getSubscriptionId();
                            // One command runs per active subscription. For example, subscription
                            // id 3 with so true gives "service call phone <code> i32 3 i32 1" in
                            // the shorter form.
                            if (!MobileDataToggler.runCommand(DeviceInfoUtils.isAndroid12OrNewer()
                                    ? "service call phone " + code + " i32 " + subscriptionId + " i32 0 i32 "
                                    + (so ? 1 : 0)
                                    : "service call phone " + code + " i32 " + subscriptionId + " i32 " + (so ? 1 : 0))) {
                                allOk = false;
                            }
                        }
                        if (allOk) {
                            return true;
                        }
                    } else {
                        AppLog.logInfo(context, "EnableMobileData v2 run error, no active subscription");
                    }
                }
            } catch (final Exception e) {
                BaseApp.reportException("EnableMobileData v2 run error", e);
            }
            // Reached when the shell route is unavailable, throws, or has a failing command; this
            // call's result becomes the return value.
            succ = MobileDataToggler.setEnabled(so);
        }

        return succ;
    }
}
