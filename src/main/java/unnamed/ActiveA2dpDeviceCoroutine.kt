/*
 * Asks BluetoothProfileCache for the A2DP profile and hands the callback its active device, or
 * null when no profile comes back.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import kotlinx.coroutines.withContext

suspend fun Context.activeA2dpDeviceCoroutine(
    callback: (BluetoothDevice?) -> Unit
) {
    BluetoothProfileCache.withProfile(this, BluetoothProfile.A2DP) { profile: BluetoothProfile? ->
        var device: BluetoothDevice? = null
        if (profile != null) {
            // Only the lookup runs on defaultContext; the callback runs afterwards in the lambda's
            // own context.
            device = withContext(CoroutineContexts.defaultContext) {
                BluetoothProfileCache.getActiveDevice(profile)
            }
        }
        callback(device)
    }
}
