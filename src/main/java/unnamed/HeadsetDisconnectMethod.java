/*
 * Returns BluetoothHeadset's hidden disconnect(BluetoothDevice) method, made accessible, from
 * invoke() on the shared INSTANCE. It returns null when reflection is unsupported or the lookup
 * fails.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import java.lang.reflect.Method;
import kotlin.jvm.functions.Function0;

public final class HeadsetDisconnectMethod extends Lambda implements Function0 {
    final public static HeadsetDisconnectMethod
            INSTANCE = new HeadsetDisconnectMethod(0);

    @Override
    public Object invoke() {
        // When ReflectUtil.isSupported() is false, null is returned silently. A lookup that throws
        // is logged first and then also yields null.
        if (ReflectUtil.isSupported()) {
            try {
                Method method = ReflectUtil.
                    getHiddenMethod(BluetoothHeadset.class, "disconnect", BluetoothDevice.class);
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                RunLogHelper.logEvent(BaseApp.getInstance(), "BluetoothHeadset.disconnect() function not found!");
            }
        }
        return null;
    }

    public HeadsetDisconnectMethod(int arraySize) {
        super(arraySize);
    }
}
