/*
 * Coroutine lambda that returns the list of devices connected to the given Bluetooth profile, or
 * null when that call throws.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.List;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;

@DebugMetadata(
        f = "blBluetoothProfile.kt",
        l = {},
        m = "invokeSuspend",
        c = "com.lorsaza.gphone.base.bluetooth.blBluetoothProfile$_DisconnectAllConnectedDevices$deviceConnected$1"
)
public final class ConnectedDevicesSuspend extends SuspendLambdaBase implements Function2 {
    public final BluetoothProfile profile;

    public ConnectedDevicesSuspend(BluetoothProfile bluetoothProfile, Continuation<? super ConnectedDevicesSuspend> completion) {
        // The 2 is the lambda's arity, matching the two-argument invoke.
        super(2, (Continuation) completion);
        this.profile = bluetoothProfile;
    }

    // The incoming result goes to ResultUtils.throwIfError before any work. An exception from the
    // profile becomes a null return, not a failure.
    @Override
    public final Object invokeSuspend(Object result) {
        List<BluetoothDevice> deviceConnected;
        ResultUtils.throwIfError(result);
        try {
            deviceConnected = profile.getConnectedDevices();
        } catch (Exception e) {
            deviceConnected = null;
        }

        return deviceConnected;
    }

    // Builds a fresh instance with the same profile for each run; the value argument is not used.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ConnectedDevicesSuspend(profile, (Continuation) completion);
    }

    // Creates an instance bound to completion and runs it at once with the unit value, so each
    // call queries the profile one time.
    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ConnectedDevicesSuspend) (Object) this.create(scope, (Continuation) completion)).invokeSuspend(UnitValue.INSTANCE);
    }
}
