/*
 * Returns BluetoothHeadset's hidden no-argument getActiveDevice() method, made accessible, from
 * invoke() on the shared INSTANCE. It returns null when the method cannot be obtained.
 */
package unnamed;

import android.bluetooth.BluetoothHeadset;

import java.lang.reflect.Method;
import kotlin.jvm.functions.Function0;

public final class HeadsetGetActiveDeviceMethod extends Lambda implements Function0 {
    final public static HeadsetGetActiveDeviceMethod
            INSTANCE = new HeadsetGetActiveDeviceMethod(0);

    @Override
    public Object invoke() {
        // Both checks must pass. Before Android 9, or without reflection support, invoke() returns
        // null without logging; only a lookup that throws is logged.
        if (DeviceInfoUtils.isAndroid9OrNewer() && ReflectUtil.isSupported()) {
            try {
                Method method = ReflectUtil.
                    getHiddenMethod(BluetoothHeadset.class, "getActiveDevice");
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                RunLogHelper.logEvent(BaseApp.getInstance(), "BluetoothHeadset.getActiveDevice() function not found!");
            }
        }
        return null;
    }

    public HeadsetGetActiveDeviceMethod(int arraySize) {
        super(arraySize);
    }
}
