/*
 * Reports whether the device can open the data roaming settings screen, or on Android 10 and later
 * the internet connectivity panel, by asking the package manager whether each intent resolves.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;


public final class RoamingAvailability extends Lambda implements Supplier {
    /**
     * Arity zero, since the supplier takes no arguments.
     */
    public static final RoamingAvailability instance = new RoamingAvailability(0);

    public RoamingAvailability(int arity) {
        super(arity);
    }

    @Override public final Object getValue() {
        final PackageManager pm = BaseApp.getInstance().getPackageManager();
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only resolution is checked; nothing is launched. The panel is considered only when the
        // roaming screen does not resolve.
        if (intent.resolveActivity(pm) != null) {
            return true;
        } else {
            if (DeviceInfoUtils.isAndroid10OrNewer()) {
                final Intent panelIntent = new Intent();
                panelIntent.setAction(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return panelIntent.resolveActivity(pm) != null;
            } else {
                return false;
            }
        }
    }
}
