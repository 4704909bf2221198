package unnamed;

import kotlin.coroutines.Continuation;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that connects a device on the headset profile through the hidden connect method
 * and yields a Boolean; a device already connected counts as success.
 */
public final class DeviceConnectedCoroutine extends SuspendLambdaBase implements Function2 {
    public static final kotlin.Lazy connectMethod = kotlin.LazyKt.lazy(HeadsetConnectMethod.INSTANCE);
    public final BluetoothDevice device;
    public final BluetoothProfile profile;

    public DeviceConnectedCoroutine(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile, Continuation continuation) {
        super(2, continuation);
        this.device = bluetoothDevice;
        this.profile = bluetoothProfile;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeviceConnectedCoroutine(this.device, this.profile, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((DeviceConnectedCoroutine) (Object) create(coroutineScope, (Continuation) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        if (BluetoothProfileCache.INSTANCE.isConnected(this.profile, this.device)) {
            return true;
        }
        Method method = (Method) connectMethod.getValue();
        // A missing method, a thrown exception or a null result all give false.
        try {
            return method != null && DeviceUtils.isTrue((Boolean) method.invoke(this.profile, this.device));
        } catch (Exception e) {
            return false;
        }
    }
}
