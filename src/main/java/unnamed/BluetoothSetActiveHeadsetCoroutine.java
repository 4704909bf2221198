package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.base.bluetooth.blBluetoothProfile$_SetActiveHeadsetDevice$2", f = "blBluetoothProfile.kt", l = {}, m = "invokeSuspend")
public final class BluetoothSetActiveHeadsetCoroutine extends SuspendLambdaBase implements TwoArgFunction {
    public Object scope;
    public final BluetoothDevice device;
    public final BluetoothProfile profile;

    public BluetoothSetActiveHeadsetCoroutine(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile, Continuation2<? super BluetoothSetActiveHeadsetCoroutine> continuation) {
        super(2, (Continuation2) continuation);
        this.device = bluetoothDevice;
        this.profile = bluetoothProfile;
    }

    @Override
    public final Continuation2<UnitValue> create(Object obj, Continuation2<?> continuation) {
        BluetoothSetActiveHeadsetCoroutine bluetoothSetActiveHeadsetCoroutine = new BluetoothSetActiveHeadsetCoroutine(this.device, this.profile, (Continuation2) continuation);
        // The scope is kept on the copy; this instance stays unchanged.
        bluetoothSetActiveHeadsetCoroutine.scope = obj;
        return (Continuation2<UnitValue>) (Continuation2) bluetoothSetActiveHeadsetCoroutine;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // Each call builds a fresh copy and runs it at once with Unit as the resume value.
        return ((BluetoothSetActiveHeadsetCoroutine) (Object) create((SourceProvider) coroutineScope, (Continuation2) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    // Returns true without calling setActive when the device currently connected on this profile
    // has the same name as the requested one. Names, not devices, are compared, so two devices
    // sharing a name count as already active. A null device skips the comparison and is passed to
    // setActive as is. Otherwise the result of setActive is returned, or false when the method is
    // unavailable or throws.
    @Override
    public final Object invokeSuspend(Object obj) {
        boolean activated = true;
        ResultChecker.throwIfError(obj);
        BluetoothProfile bluetoothProfile = this.profile;
        BluetoothDevice bluetoothDevice = this.device;
        BluetoothDevice connectedDevice;
        // Only switch when the requested device is not already the connected one
        if (bluetoothDevice == null
                || (connectedDevice = BluetoothProfileCache.getConnectedDevice(BluetoothProfileCache.INSTANCE, bluetoothProfile)) == null
                || !StringUtils2.stringEquals(AppUtils.getDeviceName(connectedDevice), AppUtils.getDeviceName(bluetoothDevice), false)) {
            Method method = (Method) BluetoothProfileCache.setActiveMethod.getValue();
            if (method != null) {
                try {
                    activated = BooleanUnboxing.toPrimitive((Boolean) method.invoke(bluetoothProfile, bluetoothDevice));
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
