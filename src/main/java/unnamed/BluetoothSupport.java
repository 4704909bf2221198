/*
 * Caches whether the device declares the Bluetooth and BLE system features, and reports whether
 * the adapter is switched on.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

public final class BluetoothSupport {
    /**
     * Null means not yet checked; once set, the value is reused for the life of the process.
     */
    public static Boolean bluetoothSupported;
    public static Boolean bleSupported;

    public static boolean hasBluetoothFeature() {
        if (bluetoothSupported == null) {
            PackageManager pm = InstallTimeUtils.getPackageManager(BaseApp.getInstance());
            if (pm == null)
                return false;
            bluetoothSupported = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        }
        return bluetoothSupported;
    }

    public static boolean isBluetoothEnabled() {
        boolean rs = false;
        try {
            if (hasBluetoothFeature()) {
                BluetoothAdapter adapter = Base64Utils.getAdapter();
                if (adapter != null)
                    rs = adapter.isEnabled();
            }
        } catch (Exception e) {}
        // Any exception during the adapter lookup is treated as Bluetooth being off.
        return rs;
    }
}
