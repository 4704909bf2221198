/*
 * Returns BluetoothHeadset's hidden setActiveDevice(BluetoothDevice) method, made accessible, from
 * invoke() on the shared INSTANCE. It returns null when the method cannot be obtained.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import java.lang.reflect.Method;
import kotlin.jvm.functions.Function0;

public final class HeadsetSetActiveDeviceMethod extends Lambda implements Function0 {
    final public static HeadsetSetActiveDeviceMethod
            INSTANCE = new HeadsetSetActiveDeviceMethod(0);

    @Override
    public Object invoke() {
        // Both checks must pass. Before Android 9, or without reflection support, invoke() returns
        // null silently; only a lookup that throws is logged before returning null.
        if (DeviceInfoUtils.isAndroid9OrNewer() && ReflectUtil.isSupported()) {
            try {
                Method method = ReflectUtil.
                    getHiddenMethod(BluetoothHeadset.class, "setActiveDevice", BluetoothDevice.class);
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                RunLogHelper.logEvent(BaseApp.getInstance(), "BluetoothHeadset.setActiveDevice() function not found!");
            }
        }
        return null;
    }

    public HeadsetSetActiveDeviceMethod(int arraySize) {
        super(arraySize);
    }
}
