package unnamed;

import kotlin.coroutines.Continuation;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that makes a device the active one on the A2DP profile through the hidden
 * setActiveDevice method and yields a Boolean; a device already active counts as success.
 */
public final class ActiveA2dpCoroutine extends SuspendLambdaBase implements Function2 {
    public static final kotlin.Lazy setActiveMethod = kotlin.LazyKt.lazy(A2dpSetActiveDeviceMethod.INSTANCE);
    public final BluetoothDevice device;
    public final BluetoothProfile profile;

    public ActiveA2dpCoroutine(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile, Continuation continuation) {
        super(2, continuation);
        this.device = bluetoothDevice;
        this.profile = bluetoothProfile;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ActiveA2dpCoroutine(this.device, this.profile, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((ActiveA2dpCoroutine) (Object) create(coroutineScope, (Continuation) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        BluetoothDevice active = BluetoothProfileCache.INSTANCE.getActiveDevice(this.profile);
        if (this.device != null && active != null && this.device.equals(active)) {
            return true;
        }
        Method method = (Method) setActiveMethod.getValue();
        // A missing method, a thrown exception or a null result all give false.
        try {
            return method != null && DeviceUtils.isTrue((Boolean) method.invoke(this.profile, this.device));
        } catch (Exception e) {
            return false;
        }
    }
}
