/*
 * Returns BluetoothA2dp's hidden disconnect(BluetoothDevice) method, made accessible, from
 * invoke() on the shared INSTANCE. It returns null when reflection is unsupported or the lookup
 * fails.
 */
package unnamed;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import kotlin.jvm.functions.Function0;

public final class A2dpDisconnectMethod extends Lambda implements Function0 {
    final public static A2dpDisconnectMethod
            INSTANCE = new A2dpDisconnectMethod(0);

    @Override
    public Object invoke() {
        // When ReflectUtil.isSupported() is false, no lookup is tried and nothing is logged. Null
        // is returned straight away.
        if (ReflectUtil.isSupported()) {
            try {
                Method method = ReflectUtil.getHiddenMethod(BluetoothA2dp.class, "disconnect", BluetoothDevice.class);
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                RunLogHelper.logEvent(BaseApp.getInstance(), "BluetoothA2dp.disconnect() function not found!");
            }
        }
        return null;
    }

    public A2dpDisconnectMethod(int arraySize) {
        super(arraySize);
    }
}
