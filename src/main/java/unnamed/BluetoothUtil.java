/*
 * Bluetooth helpers: permission checks that depend on the target API level, device naming gated on
 * the connect permission, listing bonded devices and picking out those currently connected through
 * a hidden BluetoothDevice method found by reflection, and switching the adapter on or off.
 * Switching goes through a separate add-on via a content provider call when shell access and the
 * add-on are present, otherwise directly through the adapter. The device-set methods return null
 * rather than an empty set when nothing is found or access is denied, so callers must check for
 * null. Feature checks use BluetoothSupport's cached flags.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.collection.ArraySet;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.lang.reflect.Method;
import java.util.Set;

public final class BluetoothUtil {
    /**
     * Set under the class lock before the lookup, so the reflective lookup runs at most once per
     * process even when it fails.
     */
    public static boolean reflectionInitialized;
    /**
     * Stays null when the lookup failed, and then getConnectedDevices reports no connected
     * devices.
     */
    public static Method isConnectedMethod;

    @SuppressLint("InlinedApi")
    public static String getDeviceId(BluetoothDevice device) {
        // Without the connect permission the placeholder "unknown" is returned instead of the
        // alias.
        if (!hasBluetoothPermissions((CoreApp) BaseApp.getInstance(), true, false))
            return "unknown";
        return AppUtils.getDeviceAlias(device);
    }

    @SuppressLint("InlinedApi")
    public static String getDeviceIdentifier(BluetoothDevice device) {
        if (!hasBluetoothPermissions((CoreApp) BaseApp.getInstance(), true, false))
            return "unknown";
        String name = AppUtils.getDeviceName(device);
        String alias = AppUtils.getDeviceAlias(device);
        // Example: name "Headset" and alias "Car" give "Headset|Car", while matching values give
        // just the name.
        if (!name.equals(alias))
            return name + '|' + alias;
        else
            return name;
    }

    @SuppressLint("InlinedApi")
    public static Set<BluetoothDevice> getBondedDevices() {
        // Returns null, never an empty set, for a missing feature, a missing permission, no
        // adapter, no bonded devices, or any exception.
        if (!BluetoothSupport.hasBluetoothFeature())
            return null;
        if (!hasBluetoothPermissions((CoreApp) BaseApp.getInstance(), true, false))
            return null;
        try {
            BluetoothAdapter adapter = Base64Utils.getAdapter();
            if (adapter != null) {
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                if (devices != null && devices.size() > 0)
                    return devices;
            }
        } catch (Exception e) {}
        return null;
    }

    @SuppressLint("InlinedApi")
    public static ArraySet getConnectedDevices() {
        if (!BluetoothSupport.hasBluetoothFeature())
            return null;
        BluetoothAdapter adapter = Base64Utils.getAdapter();
        if (adapter == null)
            return null;
        // The connect permission is checked inside getBondedDevices, not here.
        Set<BluetoothDevice> devices = getBondedDevices();
        if (devices != null) {
            ArraySet connectedDevices = new ArraySet();
            for (BluetoothDevice device : devices) {
                // look up the hidden BluetoothDevice methods only once
                synchronized (BluetoothUtil.class) {
                    if (!reflectionInitialized) {
                        reflectionInitialized = true;
                        try {
                            // The removeBond method is only made accessible here and is not
                            // stored.
                            BluetoothDevice.class.getMethod("removeBond").setAccessible(true);
                        } catch (Exception e) {
                            AppLog.log(BaseApp.getInstance(), "BluetoothDevice.removeBond() function not found!");
                        }
                        try {
                            (isConnectedMethod = BluetoothDevice.class.getMethod("isConnected")).setAccessible(true);
                        } catch (Exception e) {
                            AppLog.log(BaseApp.getInstance(), "BluetoothDevice.isConnected() function not found!");
                        }
                    }
                }
                Method method = isConnectedMethod;
                if (method != null) {
                    try {
                        // Devices whose call throws or returns anything other than TRUE are left
                        // out.
                        Boolean rs = (Boolean) method.invoke(device);
                        if (Boolean.TRUE.equals(rs)) {
                            connectedDevices.add(device);
                        }
                    } catch (Exception e) {}
                }
            }
            // An empty result collapses to null, like getBondedDevices.
            if (connectedDevices.size() > 0)
                return connectedDevices;
        }
        return null;
    }

    @SuppressLint("InlinedApi")
    public static boolean setBluetoothEnabled(boolean enabled) {
        if (!BluetoothSupport.hasBluetoothFeature())
            return false;
        Context context = (CoreApp) BaseApp.getInstance();
        // When the adapter is already in the requested state, the call counts as a success and
        // does nothing.
        if (BluetoothSupport.isBluetoothEnabled() == enabled) {
            AppLog.logInfo((CoreApp) BaseApp.getInstance(), "abort due to bt already " + (enabled ? "on" : "off"));
            return true;
        }
        boolean isSuccess = false;
        // The add-on path is taken whenever shell access and the add-on are present, and it skips
        // the local permission check.
        if (AddonSettings.hasShellAccess()
                && AddonSettings.isBtAddonInstalled()) {
            // try use add-on first
            if (AddonSettings.isBtAddonInstalled()) {
                // Success comes from the ":rs" boolean in the returned bundle and defaults to
                // false when that key is absent.
                isSuccess = ProviderCaller.call((CoreApp) BaseApp.getInstance(),
                        IpcUriCache.getUri("com.lorsaza.gphone.aprofile.addon.BtSettings"),
                        "SetBtEnabled", enabled ? "1" : "0",
                        IpcUriCache.buildBundle())
                        .getBoolean(":rs", false);
                if (!isSuccess) {
                    AppLog.writeLog(context,
                            "SetBtEnabled:(add-on) failed to set("
                                    + enabled + ")");
                }
            }
        } else if (hasBluetoothPermissions(context, true, false)) {
            if (BluetoothSupport.hasBluetoothFeature()) {
                if (BluetoothSupport.isBluetoothEnabled() == enabled) {
                    // nothing to do
                    isSuccess = true;
                } else {
                    try {
                        // Direct adapter switch; any Throwable is reported and leaves the result
                        // false.
                        BluetoothAdapter adapter = Base64Utils.getAdapter();
                        if (adapter != null) {
                            if (enabled)
                                isSuccess = adapter.enable();
                            else
                                isSuccess = adapter.disable();
                        }
                    } catch (Throwable e) {
                        BaseApp.reportException("set bt " + (enabled ? "on" : "off"), e);
                    }
                }
            }
        }

        // Stays false when neither path applies, for example with no add-on and missing
        // permissions.
        return isSuccess;
    }

    public static boolean hasBluetoothPermissions(Context context, boolean needConnPermission,
                                                  boolean needScanPermission) {
        // Apps targeting Android 12 need the runtime connect and scan permissions, each only when
        // asked for; older targets need both legacy permissions.
        if (DeviceInfoUtils.targetsAndroid12(context)) {
            if (needConnPermission) {
                if (!PermissionUtils.allGranted(context, Manifest.permission.BLUETOOTH_CONNECT))
                    return false;
            }
            if (needScanPermission) {
                if (!PermissionUtils.allGranted(context, Manifest.permission.BLUETOOTH_SCAN))
                    return false;
            }
        } else {
            // Both legacy permissions must be granted; a count of 1 out of 2 fails.
            if (PermissionUtils.countGranted(context, Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN) != 2)
                return false;
        }

        return true;
    }

    public static boolean hasBleFeature() {
        // Uses the same cached BLE flag as BluetoothSupport, and the flag stays unset when no
        // package manager is available.
        if (BluetoothSupport.bleSupported == null) {
            PackageManager pm = InstallTimeUtils.getPackageManager(BaseApp.getInstance());
            if (pm == null)
                return false;
            BluetoothSupport.bleSupported = pm
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return BluetoothSupport.bleSupported;
    }
}
