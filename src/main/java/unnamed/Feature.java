/*
 * Models the requirements a setting can depend on, such as root access, a system app install, ADB,
 * location, always-available Wi-Fi scanning, a specific companion app, or an unsupported system.
 * Each requirement is a subclass that supplies user-facing text through describe and reports
 * needsPrivilege; most also override onAction to send the user somewhere to meet the requirement.
 * Several subclasses are lazily created singletons, built by static factory methods with
 * double-checked locking and stored in the subclass's static instance field. The app-specific
 * variants get their packageName and label from their factory. current() picks between the
 * system-app requirement and the root requirement from preference state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.AboutWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

public abstract class Feature {

    /**
     * Needs location turned on: describe puts the "turn on location" text into the shared format
     * string, and onAction opens the system location settings with request code 1000.
     */
    public static final class LocationFeature extends Feature {
        public static volatile LocationFeature instance;

        @Override
        public final String describe(Context c) {
            return c.getString(R.string.something_only_feature, c.getString(R.string.turn_on_location));
        }

        @Override
        public final void onAction(FragmentActivity a) {
            try {
                a.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        , 1000);
            } catch (final Exception e) {
                DialogHostFragment.show(a, null, a.getString(R.string.bl_no_app_found));
            }
        }

        @Override
        public final boolean needsPrivilege() {
            return true;
        }
    }

    /**
     * Needs the app installed as a system app; onAction opens AboutWnd for a result with its own
     * mode value and no extra id (-1).
     */
    public static final class SysAppFeature extends Feature {
        public static volatile SysAppFeature instance;

        @Override
        public final String describe(Context c) {
            return c.getString(R.string.sys_app_only_feature);
        }

        @Override
        public final void onAction(FragmentActivity a) {
            AboutWnd.launchForResult(8, -1, a);
        }

        @Override
        public final boolean needsPrivilege() {
            return true;
        }
    }

    /**
     * Needs ADB; this class does not override needsPrivilege, because the base implementation
     * returns true for it through an instanceof check.
     */
    public static final class AdbFeature extends Feature {
        public static volatile AdbFeature instance;

        @Override
        public final String describe(Context c) {
            return c.getString(R.string.adb_feature);
        }

        @Override
        public final void onAction(FragmentActivity a) {
            AboutWnd.launchForResult(7, -1, a);
        }
    }

    /**
     * Overrides only the request code passed to openMarketDetails (1003 instead of the base -1),
     * so the caller can tell which add-on's store page returned a result; WiFiSettingsFeature and
     * AddonFeature do the same with 1004 and 1005.
     */
    public static final class SysSettingsFeature extends SpecificAppFeature {
        public static volatile SysSettingsFeature instance;

        @Override
        public final void onAction(FragmentActivity a) {
            PrefWnd.openMarketDetails(1003, a, packageName);
        }
    }

    public static final class WiFiSettingsFeature extends SpecificAppFeature {
        public static volatile WiFiSettingsFeature instance;

        @Override
        public final void onAction(FragmentActivity a) {
            PrefWnd.openMarketDetails(1004, a, packageName);
        }
    }

    public static final class AddonFeature extends SpecificAppFeature {
        public static volatile AddonFeature instance;

        @Override
        public final void onAction(FragmentActivity a) {
            PrefWnd.openMarketDetails(1005, a, packageName);
        }
    }

    /**
     * Describes a system that cannot support the setting; it keeps the base no-op onAction and the
     * base needsPrivilege, which returns false here.
     */
    public static final class SysNotSupportedFeature extends Feature {
        public static volatile SysNotSupportedFeature instance;

        @Override
        public final String describe(Context c) {
            return c.getString(R.string.sys_not_support_feature);
        }
    }

    /**
     * AppUsageFeature, AppFeature and ProfileFeature add nothing, so their action is the
     * SpecificAppFeature default: open the store page for packageName with request code -1.
     */
    public static final class AppUsageFeature extends SpecificAppFeature {
        public static volatile AppUsageFeature instance;
    }

    public static final class AppFeature extends SpecificAppFeature {
        public static volatile AppFeature instance;
    }

    public static final class WifiScanFeature extends Feature {
        public static WifiScanFeature instance;

        @Override
        public final String describe(Context c) {
            return c.getString(R.string.something_only_feature,
                    c.getString(R.string.turn_on_wifi_always_scan));
        }

        /**
         * Asks the system to allow Wi-Fi scanning even while Wi-Fi is off, using request code
         * 1001; a missing handler falls back to the same dialog as LocationFeature.
         */
        @Override
        public final void onAction(FragmentActivity a) {
            try {
                a.startActivityForResult(new Intent("android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE")
                        , 1001);
            } catch (final Exception e) {
                DialogHostFragment.show(a, null, a.getString(R.string.bl_no_app_found));
            }
        }

        @Override
        public final boolean needsPrivilege() {
            return true;
        }
    }

    public static final class ProfileFeature extends SpecificAppFeature {
        public static volatile ProfileFeature instance;
    }

    /**
     * Needs root access; describe inserts the root-access preference title into the format string,
     * and onAction opens AboutWnd with the root mode value.
     */
    public static final class RootFeature extends Feature {
        public static volatile RootFeature instance;

        @Override
        public final String describe(Context c) {
            return c.getString(R.string.root_only_feature, c.getString(R.string.pref_root_access_title));
        }

        @Override
        public final void onAction(FragmentActivity a) {
            AboutWnd.launchForResult(6, -1, a);
        }

        @Override
        public final boolean needsPrivilege() {
            return true;
        }
    }

    /**
     * Returns the system-app requirement only when root access is enabled and PrefWnd's cached
     * flag is set; in every other case it returns the root requirement.
     */
    public static Feature current() {
        if (PrefWnd.isRootAccessEnabled((CoreApp) BaseApp.getInstance()) && PrefWnd.getCachedFlag()) {
            // Double-checked locking: the unsynchronized check keeps the common path lock-free,
            // the second check under the class lock stops two threads from both constructing, and
            // the volatile field publishes the finished object.
            if (SysAppFeature.instance == null) {
                synchronized (SysAppFeature.class) {
                    if (SysAppFeature.instance == null) {
                        SysAppFeature.instance = new SysAppFeature();
                    }
                }
            }
            return SysAppFeature.instance;
        } else {
            return Feature.root();
        }
    }

    /**
     * Lazily creates the single SysNotSupportedFeature with the same double-checked pattern as
     * current().
     */
    public static SysNotSupportedFeature sysNotSupported() {
        if (SysNotSupportedFeature.instance == null) {
            synchronized (SysNotSupportedFeature.class) {
                if (SysNotSupportedFeature.instance == null) {
                    SysNotSupportedFeature.instance = new SysNotSupportedFeature();
                }
            }
        }
        return SysNotSupportedFeature.instance;
    }

    public static SysSettingsFeature sysSettings() {
        if (SysSettingsFeature.instance == null) {
            synchronized (SysSettingsFeature.class) {
                if (SysSettingsFeature.instance == null) {
                    // The package name and label are filled in on a local object before it is
                    // assigned to instance, so a thread passing the unlocked first check never
                    // sees a half-initialised feature.
                    SysSettingsFeature feature = new SysSettingsFeature();
                    feature.packageName = "com.lorsaza.gphone.aprofile.addon.SysSettings";
                    feature.label = "SysSettings - aProfiles AddOn";
                    SysSettingsFeature.instance = feature;
                }
            }
        }
        return SysSettingsFeature.instance;
    }

    public static AdbFeature adb() {
        if (AdbFeature.instance == null) {
            synchronized (AdbFeature.class) {
                if (AdbFeature.instance == null) {
                    AdbFeature.instance = new AdbFeature();
                }
            }
        }
        return AdbFeature.instance;
    }

    public static RootFeature root() {
        if (RootFeature.instance == null) {
            synchronized (RootFeature.class) {
                if (RootFeature.instance == null) {
                    RootFeature.instance = new RootFeature();
                }
            }
        }
        return RootFeature.instance;
    }

    public static LocationFeature location() {
        if (LocationFeature.instance == null) {
            synchronized (LocationFeature.class) {
                if (LocationFeature.instance == null) {
                    LocationFeature.instance = new LocationFeature();
                }
            }
        }
        return LocationFeature.instance;
    }

    /**
     * Same pattern as sysSettings(), but for the app-usage companion app.
     */
    public static AppUsageFeature appUsage() {
        if (AppUsageFeature.instance == null) {
            synchronized (AppUsageFeature.class) {
                if (AppUsageFeature.instance == null) {
                    AppUsageFeature feature = new AppUsageFeature();
                    feature.packageName = "com.lorsaza.gphone.uninstaller";
                    feature.label = "App Usage";
                    AppUsageFeature.instance = feature;
                }
            }
        }
        return AppUsageFeature.instance;
    }

    public static WiFiSettingsFeature wifiSettings() {
        if (WiFiSettingsFeature.instance == null) {
            synchronized (WiFiSettingsFeature.class) {
                if (WiFiSettingsFeature.instance == null) {
                    WiFiSettingsFeature feature = new WiFiSettingsFeature();
                    feature.packageName = "com.lorsaza.gphone.aprofile.addon.WiFiSettings";
                    feature.label = "WiFiSettings - aProfiles AddOn";
                    WiFiSettingsFeature.instance = feature;
                }
            }
        }
        return WiFiSettingsFeature.instance;
    }

    /**
     * Returns the message shown to the user about this requirement.
     */
    public abstract String describe(Context c);

    /**
     * Default privilege check: true only for AdbFeature. SysNotSupportedFeature inherits this and
     * so returns false, while every other subclass shown overrides it to return true.
     */
    public boolean needsPrivilege() {
        return this instanceof AdbFeature;
    }

    /**
     * Default action does nothing; SysNotSupportedFeature relies on this.
     */
    public void onAction(FragmentActivity a) {
    }

    /**
     * Requirement met by installing a particular app: label goes into the message and packageName
     * selects the store page. Both are set by the factory methods that build these objects.
     */
    public static abstract class SpecificAppFeature extends Feature {
        public String label;
        public String packageName;

        @Override
        public final String describe(Context c) {
            return c.getString(R.string.specific_app_only_feature, label);
        }

        /**
         * Opens the store details for packageName with request code -1; subclasses override this
         * only to change that code.
         */
        @Override
        public void onAction(FragmentActivity a) {
            PrefWnd.openMarketDetails(-1, a, packageName);
        }

        @Override
        public final boolean needsPrivilege() {
            return true;
        }
    }

}
