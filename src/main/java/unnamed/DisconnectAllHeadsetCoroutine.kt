/*
 * Passes the result of BluetoothProfileCache.disconnectDevices for the headset profile to the
 * callback, or false when no headset profile is obtained.
 */
package unnamed

import android.bluetooth.BluetoothProfile
import android.content.Context

suspend fun disconnectAllHeadsetCoroutine(
    context: Context,
    callback: (Boolean) -> Unit
) {
    BluetoothProfileCache.withProfile(context, BluetoothProfile.HEADSET) { profile ->
        callback(profile?.let {BluetoothProfileCache.disconnectDevices(BluetoothProfile.HEADSET, it)} ?: false)
    }
}
