/*
 * Fetches the headset profile through BluetoothProfileCache. If one exists, it looks up the active
 * device on the default context and hands the result to onDevice.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import kotlinx.coroutines.withContext

class GetActiveHeadsetDeviceCoroutine(
    private val context: Context,
    private val onDevice: (BluetoothDevice?) -> Unit,
) {
    suspend fun run() {
        BluetoothProfileCache.withProfile(context, BluetoothProfile.HEADSET) { profile ->
            val device = profile?.let { prof ->
                withContext(CoroutineContexts.defaultContext) {
                    BluetoothProfileCache.activeDevice(prof)
                }
            }
            // Called even without a profile, passing null then.
            onDevice(device)
        }
    }
}
