/*
 * Connects a Bluetooth device over A2DP and, on Android 9 or newer, also makes it active,
 * reporting a single boolean to the callback. run gets the A2DP profile from
 * BluetoothProfileCache, then runs the connect coroutine on the default context. Each path through
 * that block calls the callback once.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ConnectAndActiveA2dpCoroutine(
    private val context: Context,
    private val callback: Transform<Boolean, Unit>,
    private val device: BluetoothDevice
) {

    suspend fun run() {
        BluetoothProfileCache.withProfile(context, BluetoothProfile.A2DP) { profile ->
            if (profile == null) {
                callback.apply(false)
                return@withProfile
            }

            var result =
                withContext(CoroutineContexts.defaultContext) {
                    ConnectA2dpCoroutine(device, profile)()
                }
            // Before Android 9, the connect result alone is reported.
            if (!DeviceInfoUtils.isAndroid9OrNewer()) {
                callback.apply(result)
                return@withProfile
            } else {
                // The device is only made active after a successful connect.
                result = result &&
                        (DeviceUtils.withContextCompat(
                            CoroutineContexts.defaultContext,
                            ActiveA2dpCoroutine(device, profile, null) as suspend CoroutineScope.() -> Boolean
                        ) as Boolean)
                callback.apply(result)
            }
        }
    }
}
