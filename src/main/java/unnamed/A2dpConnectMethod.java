/*
 * Returns BluetoothA2dp's hidden connect(BluetoothDevice) method, made accessible, from invoke()
 * on the shared INSTANCE. A new lookup runs on each call, with no ReflectUtil.isSupported() check
 * first.
 */
package unnamed;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import kotlin.jvm.functions.Function0;

public final class A2dpConnectMethod extends Lambda implements Function0 {

    @Override
    public Object invoke() {
        try {
            Method method = ReflectUtil.getHiddenMethod(BluetoothA2dp.class, "connect", BluetoothDevice.class);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            // A failed lookup is logged and falls through to return null, so callers must handle a
            // null result.
            RunLogHelper.logEvent(BaseApp.getInstance(), "BluetoothA2dp.connect() function not found!");
        }
        return null;
    }

    public A2dpConnectMethod(int arraySize) {
        super(arraySize);
    }

    final public static A2dpConnectMethod INSTANCE = new A2dpConnectMethod(0);
}
