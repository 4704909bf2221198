/*
 * Coroutine body that makes a Bluetooth device the active one for a profile, calling a setActive
 * method cached as a reflective Method in BluetoothProfileCache. invoke builds a fresh instance
 * through create, which stores the scope, and runs invokeSuspend straight away with Unit. The
 * result is true when the switch is skipped or the call succeeds. It is false when the method is
 * unavailable, DeviceUtils.isTrue rejects its result, or the call throws.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.base.bluetooth.blBluetoothProfile$_SetActiveHeadsetDevice$2", f = "blBluetoothProfile.kt", l = {}, m = "invokeSuspend")
public final class BluetoothSetActiveHeadsetCoroutine extends SuspendLambdaBase implements kotlin.jvm.functions.Function2 {
    public Object scope;
    public final BluetoothDevice device;
    public final BluetoothProfile profile;

    public BluetoothSetActiveHeadsetCoroutine(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile, Continuation<? super BluetoothSetActiveHeadsetCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.device = bluetoothDevice;
        this.profile = bluetoothProfile;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        BluetoothSetActiveHeadsetCoroutine bluetoothSetActiveHeadsetCoroutine = new BluetoothSetActiveHeadsetCoroutine(this.device, this.profile, (Continuation) continuation);
        bluetoothSetActiveHeadsetCoroutine.scope = obj;
        return bluetoothSetActiveHeadsetCoroutine;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((BluetoothSetActiveHeadsetCoroutine) (Object) create(coroutineScope, (Continuation) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Starts true so a skipped switch still counts as success.
        boolean activated = true;
        // A failure handed in as the resume value is rethrown before any work.
        ResultUtils.throwIfError(obj);
        BluetoothProfile bluetoothProfile = this.profile;
        BluetoothDevice bluetoothDevice = this.device;
        BluetoothDevice connectedDevice;
        // Only switch when the requested device is not already the connected one
        if (bluetoothDevice == null
                || (connectedDevice = BluetoothProfileCache.getConnectedDevice(BluetoothProfileCache.INSTANCE, bluetoothProfile)) == null
                || !StringUtils2.stringEquals(AppUtils.getDeviceName(connectedDevice), AppUtils.getDeviceName(bluetoothDevice), false)) {
            // Devices are compared by name only, so a different device named like the connected
            // one is treated as already active. A null device skips the comparison and is passed
            // to setActive as null.
            Method method = (Method) BluetoothProfileCache.setActiveMethod.getValue();
            if (method != null) {
                try {
                    activated = DeviceUtils.isTrue((Boolean) method.invoke(bluetoothProfile, bluetoothDevice));
                } catch (Exception e) {
                    activated = false;
                }
            } else {
                activated = false;
            }
        }
        return activated;
    }
}
