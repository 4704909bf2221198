/*
 * Reads and switches the enabled state of one of the app's own components through PackageManager.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public abstract class ComponentEnabler extends BroadcastReceiver {
    /**
     * True only when the stored state is explicitly ENABLED. The default state, where the manifest
     * value applies, gives false, and so does any exception.
     */
    public static boolean isComponentEnabled(BaseApp app, Class cls) {
        boolean enabled = false;

        try {
            ComponentName component = new ComponentName(app, cls);
            PackageManager pkgMgr = InstallTimeUtils.getPackageManager(app);
            enabled = pkgMgr.getComponentEnabledSetting(component)
                    == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception ignored) {}

        return enabled;
    }

    public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled) {
        try {
            ComponentName component = new ComponentName(context, cls);
            PackageManager pkgMgr = InstallTimeUtils.getPackageManager(context);
            int state = pkgMgr.getComponentEnabledSetting(component);

            // Writes only when the state differs from the target, so repeated calls cost just a
            // read; a component in the default state is always written. DONT_KILL_APP keeps the
            // system from killing the app's process for this change.
            if (enabled && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || !enabled && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pkgMgr.setComponentEnabledSetting(
                        component,
                        enabled
                                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception ex) {
            // Failures are reported with the class name rather than thrown, so callers never see
            // an exception.
            BaseApp.reportException("for " + cls.getName(), ex);
        }
    }
}
