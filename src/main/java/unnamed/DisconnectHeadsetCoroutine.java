/*
 * Coroutine body that tries to disconnect a headset device through a BluetoothProfile and returns
 * whether it counts as done. invoke builds a fresh instance through create and runs invokeSuspend
 * with the unit value. The disconnect call goes through a reflective Method held by
 * BluetoothProfileCache, so a missing method or a failing call yields false, not an exception.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.base.bluetooth.blBluetoothProfile$_DisconnectHeadsetDevice$2", f = "blBluetoothProfile.kt", l = {}, m = "invokeSuspend")
public final class DisconnectHeadsetCoroutine extends SuspendLambdaBase implements Function2 {
    public Object result;
    public final BluetoothProfile profile;
    public final BluetoothDevice device;

    public DisconnectHeadsetCoroutine(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile, Continuation continuation) {
        super(2, continuation);
        this.profile = bluetoothProfile;
        this.device = bluetoothDevice;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DisconnectHeadsetCoroutine) (Object) create(obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The incoming value is checked by ResultUtils.throwIfError before any Bluetooth work
        // starts.
        ResultUtils.throwIfError(obj);
        Object sourceProvider = result;
        boolean success = false;
        // When the cache reports the profile or device as not available, the method returns true
        // without calling anything.
        if (!BluetoothProfileCache.isAvailable(BluetoothProfileCache.INSTANCE, profile, device)) {
            success = true;
        } else {
            Method method = (Method) BluetoothProfileCache.headsetDisconnectMethod.getValue();
            // If the cache holds no method, success stays false.
            if (method != null) {
                try {
                    // The reflective Boolean result goes through DeviceUtils.isTrue; any exception
                    // from the invoke is swallowed and leaves success false.
                    success = DeviceUtils.isTrue((Boolean) method.invoke(profile, device));
                } catch (Exception e) {
                }
            }
        }
        // The primitive result is autoboxed, so callers receive a Boolean.
        return success;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        DisconnectHeadsetCoroutine disconnectHeadsetCoroutine = new DisconnectHeadsetCoroutine(device, profile, continuation);
        // The first invoke argument is kept in result on the new instance.
        disconnectHeadsetCoroutine.result = obj;
        return disconnectHeadsetCoroutine;
    }
}
