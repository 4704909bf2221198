/*
 * Returns BluetoothA2dp's hidden setActiveDevice(BluetoothDevice) method, made accessible, from
 * invoke() on the shared INSTANCE. It returns null when the method cannot be obtained.
 */
package unnamed;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import kotlin.jvm.functions.Function0;

public final class A2dpSetActiveDeviceMethod extends Lambda implements Function0 {
    final public static A2dpSetActiveDeviceMethod INSTANCE = new A2dpSetActiveDeviceMethod(0);

    @Override
    public Object invoke() {
        // Both checks must pass. Before Android 9, or without reflection support, invoke() returns
        // null silently; only a lookup that throws is logged before returning null.
        if (DeviceInfoUtils.isAndroid9OrNewer() && ReflectUtil.isSupported()) {
            try {
                Method method = ReflectUtil.
                    getHiddenMethod(BluetoothA2dp.class, "setActiveDevice", BluetoothDevice.class);
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                RunLogHelper.logEvent(BaseApp.getInstance(), "BluetoothA2dp.setActiveDevice() function not found!");
            }
        }
        return null;
    }

    public A2dpSetActiveDeviceMethod(int arraySize) {
        super(arraySize);
    }
}
