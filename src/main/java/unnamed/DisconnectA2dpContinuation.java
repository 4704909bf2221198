/*
 * Coroutine body that disconnects a Bluetooth device from the given profile by calling a reflected
 * method cached in BluetoothProfileCache.disconnectMethod. It yields a boxed Boolean. The result
 * is true when the device is already not connected or the reflected call returns a value
 * DeviceUtils.isTrue accepts. It is false when the method is unavailable or the call throws.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

@DebugMetadata(c = "com.lorsaza.gphone.base.bluetooth.blBluetoothProfile$_DisconnectA2dpDevice$2", f = "blBluetoothProfile.kt", l = {}, m = "invokeSuspend")
public final class DisconnectA2dpContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object result;
    public final BluetoothProfile profile;
    public final BluetoothDevice device;

    public DisconnectA2dpContinuation(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile, Continuation completion) {
        super(2, completion);
        this.profile = bluetoothProfile;
        this.device = bluetoothDevice;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call runs a fresh copy bound to the given scope and continuation instead of reusing
        // this instance.
        return ((DisconnectA2dpContinuation) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        DisconnectA2dpContinuation lambda = new DisconnectA2dpContinuation(device, profile, completion);
        // The receiver passed in is kept in result and read back as the coroutine scope in
        // invokeSuspend.
        lambda.result = obj;
        return (Continuation<Unit>) (Continuation) lambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the value resumed with is a failure.
        ResultKt.throwOnFailure(obj);
        CoroutineScope receiver = (CoroutineScope) this.result;
        boolean z = false;
        if (!BluetoothProfileCache.isConnected(BluetoothProfileCache.INSTANCE, this.profile, this.device)) {
            // A device that is not connected already counts as success, so the reflective call is
            // skipped.
            return true;
        }
        Method method = (Method) BluetoothProfileCache.disconnectMethod.getValue();
        if (method != null) {
            try {
                // Any exception from the reflective call leaves the result false.
                z = DeviceUtils.isTrue((Boolean) method.invoke(this.profile, this.device));
            } catch (Exception e) {
            }
        }
        return z;
    }
}
