/*
 * Reports whether this app holds given permissions and produces display labels for them.
 * isPermissionGranted is the single check: it matches the permission string against special-access
 * cases and asks each one's own system service or settings call (overlay, settings write,
 * usage-stats app-op, storage manager, exact alarm, battery optimisation, accessibility,
 * notification policy, picture-in-picture, notification posting and listener access). It sends any
 * other string to ContextCompat.checkSelfPermission. countGranted and allGranted loop over that
 * check, and getPermissionLabel maps the special cases to app string resources and otherwise asks
 * PackageManager for the platform label.
 */
package unnamed;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.aprofile.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PermissionUtils {
    /**
     * Each entry is checked separately, so a permission listed twice is counted twice, and an
     * empty argument list gives 0.
     */
    public static int countGranted(Context context, String... permissions) {
        int granted = 0;
        for (String p : permissions) {
            if (isPermissionGranted(context, p)) {
                granted++;
            }
        }
        return granted;
    }

    /**
     * Returns text fit for display: a fixed app string for special-access permissions, else the
     * system label, else the raw permission string when the lookup fails.
     */
    public static String getPermissionLabel(Context context, String permission) {
        PackageManager pm = InstallTimeUtils.getPackageManager(context);
        Context app = BaseApp.getInstance();
        // The app's own picture-in-picture permission string has no PermissionInfo, so it needs a
        // fixed label here.
        if (permission.equals("com.lorsaza.gphone.permission.PICTURE_IN_PICTURE")) {
            return app.getString(R.string.bl_picture_in_picture);
        } else if (DeviceInfoUtils.isAtMostAndroid12L() && permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
            return app.getString(R.string.bl_show_notifications);
        } else if (permission.equals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
            return app.getString(R.string.bl_manage_notification_access);
        } else if (permission.equals(Manifest.permission.PACKAGE_USAGE_STATS)) {
            return app.getString(R.string.bl_package_usage_stats);
        } else if (DeviceInfoUtils.isAndroid12OrNewer() && permission.equals(Manifest.permission.SCHEDULE_EXACT_ALARM)) {
            return app.getString(R.string.bl_set_exact_alarm);
        } else if (DeviceInfoUtils.isAndroid12OrNewer() && permission.equals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) {
            return app.getString(R.string.bl_app_category_accessibility);
        }

        // the label of WRITE_EXTERNAL_STORAGE is shown for MANAGE_EXTERNAL_STORAGE
        if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        CharSequence owner;
        try {
            // An unknown name makes getPermissionInfo throw, and the catch returns the possibly
            // remapped name, so an unresolved MANAGE_EXTERNAL_STORAGE comes back as the
            // WRITE_EXTERNAL_STORAGE string.
            PermissionInfo ownerInfo = pm.getPermissionInfo(permission, 0);

            owner = ownerInfo.loadLabel(pm);
            String ownerStr = owner.toString();
            // Only the first character is upper-cased, in the app locale, so a label such as "read
            // your contacts" becomes "Read your contacts"; an empty label makes substring throw,
            // which ends in the catch below.
            owner = ownerStr.substring(0, 1).toUpperCase(AppLocale.getCurrentLocale()) + ownerStr.substring(1);
        } catch (Exception e) {
            return permission;
        }
        return owner.toString();
    }

    /**
     * Stops at the first denied permission; with no arguments the loop never runs and the result
     * is true.
     */
    public static boolean allGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (!isPermissionGranted(context, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overlay access counts only if the manifest declares SYSTEM_ALERT_WINDOW, and a null list of
     * requested permissions means false.
     */
    public static boolean canDrawOverlays(Context context) {
        String[] requestedPermissions = PackageUtils2.getOwnRequestedPermissions(context);

        if (requestedPermissions == null) {
            return false;
        }

        if (!DeviceUtils.containsElement(requestedPermissions, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            return false;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            int myUid = android.os.Process.myUid();
            String packageName = context.getPackageName();
            try {
                // on API 23 the check goes through a hidden Settings method
                Method method = Settings.class.getDeclaredMethod("isCallingPackageAllowedToDrawOverlays", Context.class, int.class, String.class, boolean.class);
                method.setAccessible(true);
                // Any reflection failure, such as a missing method, refused access or a
                // non-Boolean result, lands in the empty catch and then in the final return false.
                return (Boolean) method.invoke(null, context, myUid, packageName, false);
            } catch (Exception er) {
            }
        } else {
            // Every other release uses the public Settings check directly.
            return Settings.canDrawOverlays(context);
        }
        return false;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // WRITE_SETTINGS is a settings toggle rather than a runtime grant, so it must be declared
        // in the manifest and then be enabled in Settings.
        if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
            String[] requestedPermissions = PackageUtils2.getOwnRequestedPermissions(context);
            if (requestedPermissions == null || !DeviceUtils.containsElement(requestedPermissions, Manifest.permission.WRITE_SETTINGS)) {
                return false;
            }
            return Settings.System.canWrite(context);
        } else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            return canDrawOverlays(context);
        } else if (permission.equals(Manifest.permission.PACKAGE_USAGE_STATS)) {
            int myUid = android.os.Process.myUid();
            boolean isGranted = false;
            // the system uid always has access
            if (myUid == 1000) {
                return true;
            }
            try {
                String pkgName = context.getPackageName();
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Without an AppOpsManager the mode starts as MODE_IGNORED, which denies;
                // otherwise MODE_DEFAULT is only a placeholder that checkOp replaces.
                int mode = appOps == null ? AppOpsManager.MODE_IGNORED : AppOpsManager.MODE_DEFAULT;
                if (appOps != null) {
                    try {
                        mode = appOps.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, myUid, pkgName);
                    } catch (Exception e) {
                        // AppOpsManager.MODE_ERRORED
                        mode = 2;
                    }
                }
                // MODE_DEFAULT defers to the ordinary permission check and MODE_ALLOWED grants
                // outright, while any other mode, such as IGNORED or the forced ERRORED value,
                // leaves isGranted false.
                if (mode == AppOpsManager.MODE_DEFAULT) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED) {
                        isGranted = true;
                    }
                } else if (mode == AppOpsManager.MODE_ALLOWED) {
                    isGranted = true;
                }
            } catch (Exception e) {
                // Any other failure is reported and the answer stays false.
                BaseApp.reportException("has usage stats permission", e);
            }
            return isGranted;
        } else if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            // Needs Android 11 or newer and the manifest declaration before asking whether the app
            // is the external storage manager.
            if (!DeviceInfoUtils.isAndroid11OrNewer() || !DeviceUtils.containsElement(PackageUtils2.getOwnRequestedPermissions(context), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                return false;
            }
            return SystemApiHelper2.isExternalStorageManager();
        } else if (permission.equals(Manifest.permission.SCHEDULE_EXACT_ALARM)) {
            return ExactAlarmPermission.isGranted();
        } else if (permission.equals(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
            // The battery-optimisation exemption counts only when the manifest requests it and the
            // app is currently exempted.
            return !DeviceUtils.containsElement(PackageUtils2.getOwnRequestedPermissions(context), Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) ? false : BrightnessHelper.isIgnoringBatteryOptimizations(context);
        } else if (permission.equals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) {
            // Collects this package's accessibility services that are guarded by
            // BIND_ACCESSIBILITY_SERVICE; services without a ServiceInfo or with another
            // permission are skipped.
            List<ServiceInfo> defaultServices = new ArrayList<>();
            PackageManager pm = InstallTimeUtils.getPackageManager(context);
            Intent accessibilityIntent = new Intent(AccessibilityService.SERVICE_INTERFACE);
            accessibilityIntent.setPackage(context.getPackageName());
            List<ResolveInfo> accessibilityServices = pm.queryIntentServices(accessibilityIntent, 0);
            Iterator<ResolveInfo> it = accessibilityServices.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ResolveInfo resolveInfo = it.next();
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                if (serviceInfo != null) {
                    if (ObjectUtils.isEqual(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, serviceInfo.permission)) {
                        defaultServices.add(serviceInfo);
                    }
                }
            }
            if (defaultServices.isEmpty()) {
                return false;
            }
            // Returns false unless at least one collected service is enabled in its manifest, and
            // the loop breaks on the first enabled one.
            Iterator<ServiceInfo> it2 = defaultServices.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    return false;
                } else if (it2.next().isEnabled()) {
                    break;
                }
            }
            // The component compared is that of the first collected service, in both its full and
            // short flattened forms, so an enabled-service id in either spelling matches.
            ComponentName component = new ComponentName(context, defaultServices.get(0).name);
            String id1 = component.flattenToString();
            String id2 = component.flattenToShortString();

            try {
                AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
                // -1 sets every bit of the feedback-type mask, so enabled services of any feedback
                // type are listed.
                List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(-1);
                for (AccessibilityServiceInfo enabledService : enabledServices) {
                    String id = enabledService.getId();
                    if (!ObjectUtils.isEqual(id1, id) && !ObjectUtils.isEqual(id2, id)) {
                    } else {
                        return true;
                    }
                }
            } catch (Throwable e) {
                // A missing AccessibilityManager or any other error is reported and treated as not
                // enabled.
                BaseApp.reportException("IsUserEnabledDefaultAccessibilityServices()", e);
            }

            return false;
        } else if (permission.equals(Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            // Notification policy access is denied when the NotificationManager is unavailable.
            return nm == null ? false : nm.isNotificationPolicyAccessGranted();
        } else if (permission.equals("com.lorsaza.gphone.permission.PICTURE_IN_PICTURE")) {
            // Granted only when the package has an activity that supports picture-in-picture and
            // picture-in-picture is allowed for the app.
            return !PipSupport.hasPictureInPictureActivity(context, context.getPackageName()) || !PipSupport.isPictureInPictureAllowed(context) ? false : true;
        } else if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
            return NotificationHelper.areNotificationsEnabled(context);
        } else if (permission.equals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
            boolean enabled = false;
            // Listener access is read only on devices that NotificationAccess supports; elsewhere
            // the result is always false.
            if (NotificationAccess.isSupportedDevice()) {
                Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
                String packageName = context.getPackageName();
                if (packageNames.contains(packageName)) {
                    enabled = true;
                }
            }
            return enabled;
        } else {
            // a failing check counts as granted
            try {
                // Ordinary runtime permissions land here, and only an explicit non-granted result
                // returns false.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (Exception e) {
            }
            return true;
        }
    }
}
