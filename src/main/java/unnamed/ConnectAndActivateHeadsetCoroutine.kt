/*
 * Connects the Bluetooth device through the headset profile and, when
 * DeviceInfoUtils.isAndroid9OrNewer() returns true, also runs the set-active-headset step,
 * reporting one combined flag to the callback. The profile comes from BluetoothProfileCache, and a
 * null profile reports false without trying either step.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import kotlinx.coroutines.CoroutineScope

suspend fun connectAndActivateHeadsetCoroutine(
    context: Context,
    callback: (Boolean) -> Unit,
    device: BluetoothDevice
) {
    BluetoothProfileCache.withProfile(context, BluetoothProfile.HEADSET) { profile ->
        if (profile != null) {
            val isSucc = DeviceUtils.withContextCompat(CoroutineContexts.defaultContext, DeviceConnectedCoroutine(device, profile, null) as suspend CoroutineScope.() -> Boolean)
            if (!DeviceInfoUtils.isAndroid9OrNewer()) {
                callback(isSucc)
            } else {
                // The && short-circuits, so a failed connect skips the activation step and reports
                // false.
                val isSucc2 = isSucc && DeviceUtils.withContextCompat(CoroutineContexts.defaultContext, BluetoothSetActiveHeadsetCoroutine(device, profile, null) as suspend CoroutineScope.() -> Boolean)
                callback(isSucc && isSucc2)
            }
        } else
            callback(false)
    }
}
