/*
 * Opens the system screens for notification-listener and notification-policy access from either an
 * Activity or an androidx Fragment, and checks device support and listener state. Both open
 * methods build an action intent, launch it for a result with the caller's request code, and on
 * any exception report it through BaseApp, show a no-app dialog and return false. Only the
 * listener screen is gated by isSupportedDevice.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.aprofile.R;

/**
 * Request notification access permission.
 */
public final class NotificationAccess {

    /**
     * Open notification access settings screen.
     * Returns false on low-RAM devices or when the screen could not be launched.
     */
    public static boolean openListenerSettings(int requestCode, Object frag_act) {
        // Low-RAM devices are refused before any intent is built, so no dialog is shown in that
        // case.
        if (!isSupportedDevice()) {
            return false;
        }
        boolean success = false;
        try {
            final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // frag_act must be an Activity or an androidx Fragment; any other object fails this
            // cast, and the same cast in the catch block then lets ClassCastException escape.
            if (frag_act instanceof Activity) {
                ((Activity) frag_act).startActivityForResult(intent, requestCode);
            } else {
                ((Fragment) frag_act).startActivityForResult(intent, requestCode, null);
            }
            // Reached only when the launch returned without throwing, for example without
            // ActivityNotFoundException when no app handles the action.
            success = true;
        } catch (Exception ex) {
            final Context ctx;
            if (frag_act instanceof Activity) {
                ctx = (Context) frag_act;
            } else {
                // requireContext throws if the fragment is not attached, and that exception
                // escapes this catch block.
                ctx = ((Fragment) frag_act).requireContext();
            }
            BaseApp.reportException("failed to launch notification access settings!", ex);
            MessageDialogFragment2.show(ctx,
                    null, ctx.getString(R.string.bl_no_app_found));
        }
        return success;
    }

    /**
     * Open DND settings.
     */
    public static boolean openPolicySettings(int requestCode, Object frag_act) {
        boolean success = false;
        try {
            final Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
            if (frag_act instanceof Activity) {
                ((Activity) frag_act).startActivityForResult(intent, requestCode);
            } else {
                ((Fragment) frag_act).startActivityForResult(intent, requestCode, null);
            }
            success = true;
        } catch (Exception ex) {
            final Context ctx;
            if (frag_act instanceof Activity) {
                ctx = (Context) frag_act;
            } else {
                ctx = ((Fragment) frag_act).requireContext();
            }
            BaseApp.reportException("failed to launch notification policy access settings!", ex);
            MessageDialogFragment2.show(ctx,
                    null, ctx.getString(R.string.bl_no_app_found));
        }
        return success;
    }

    /**
     * On API 27 (O_MR1) and later a low-RAM device is unsupported; a null ActivityManager or an
     * older API counts as supported.
     */
    public static final boolean isSupportedDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            final ActivityManager am = BaseApp.getInstance().getSystemService(ActivityManager.class);
            if (am != null && am.isLowRamDevice()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the notification listener component is enabled; restarting the listener disables it
     * for a moment.
     */
    public static boolean isEnabled() {
        final Context ctx = BaseApp.getInstance();
        final ComponentName cmpname = new ComponentName(ctx, NotyListenerSrvc.class);
        // Only the explicit DISABLED state yields false, so both DEFAULT (the manifest value) and
        // ENABLED count as enabled.
        return ctx.getPackageManager().getComponentEnabledSetting(cmpname)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

}
