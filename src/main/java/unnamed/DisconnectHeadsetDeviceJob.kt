/*
 * Disconnects a Bluetooth device from the headset profile and passes a Boolean result to the
 * supplied callback, which receives false when no headset profile is available.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import kotlinx.coroutines.CoroutineScope

suspend fun disconnectHeadsetDevice(
    context: Context,
    onResult: Transform<Boolean, Unit>,
    device: BluetoothDevice
) {
    BluetoothProfileCache.withProfile(context, BluetoothProfile.HEADSET) { profile ->
        val result: Boolean
        if (profile == null) {
            result = false
        } else {
            result = DeviceUtils.withContextCompat(CoroutineContexts.defaultContext,
                DisconnectHeadsetCoroutine(
                    device,
                    profile,
                    null
                ) as suspend CoroutineScope.() -> Boolean
            )
        }

        // Reached on both branches, so a missing profile still produces a callback.
        onResult.apply(result)
    }
}
