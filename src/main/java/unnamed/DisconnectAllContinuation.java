/*
 * Continuation object passed to the suspending
 * BluetoothProfileCache.disconnectAllConnectedDevices; invokeSuspend records the resume result and
 * re-enters that function with this same object, whose public fields are available to it for state
 * kept across suspension.
 */
package unnamed;

import android.bluetooth.BluetoothProfile;

import java.util.Iterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Continuation state of the suspending disconnect of all connected devices.
 */
@DebugMetadata(c = "com.lorsaza.gphone.base.bluetooth.blBluetoothProfile", f = "blBluetoothProfile.kt", l = {617, 637, 638}, m = "_DisconnectAllConnectedDevices")
public final class DisconnectAllContinuation extends ReleasableSubscription {
    public Object result;
    public int label;
    public Iterator deviceIterator;
    public BluetoothProfile bluetoothProfile;
    public BluetoothProfileCache connectedDevice;
    public int index;
    public int count;
    public final BluetoothProfileCache outerProfile;

    public DisconnectAllContinuation(BluetoothProfileCache outerProfile, Continuation<? super DisconnectAllContinuation> completion) {
        super((Continuation) completion);
        this.outerProfile = outerProfile;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // By the Kotlin coroutine convention the sign bit in label marks a resumption, so the
        // re-entered function reuses this object instead of creating a new one.
        this.label |= 1 << 31;
        return BluetoothProfileCache.disconnectAllConnectedDevices(this.outerProfile, 0, null, this);
    }
}
