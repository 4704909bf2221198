/*
 * Two picture-in-picture checks that both need Android O or newer and return false below it. One
 * asks whether a package has an enabled activity with the 0x400000 flag bit. The other asks
 * whether this app's own uid is allowed the PiP app-op.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public final class PipSupport {
    public static boolean hasPictureInPictureActivity(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                final PackageManager pm = InstallTimeUtils.getPackageManager(context);
                final PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                // A package with no activities reports false; an unknown package is caught below
                // and also gives false.
                if (null == pi.activities) {
                    return false;
                }
                // hidden ActivityInfo flag: the activity supports picture-in-picture
                final int flag = 0x400000;
                for (ActivityInfo acti : pi.activities) {
                    if (acti.enabled && (0 != (acti.flags & flag))) {
                        return true;
                    }
                }
                return false;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        return false;
    }

    public static boolean isPictureInPictureAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final int uid = Process.myUid();
            final String opStr = AppOpsManager.OPSTR_PICTURE_IN_PICTURE;
            final String pkgName = context.getPackageName();
            final AppOpsManager appOp = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (null != appOp) {
                try {
                    // Only MODE_ALLOWED counts; any other mode, a missing service or an exception
                    // gives false.
                    return appOp.checkOpNoThrow(opStr, uid, pkgName) == AppOpsManager.MODE_ALLOWED;
                } catch (Exception ignore) {
                }
            }
        }
        return false;
    }

}
