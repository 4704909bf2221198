/*
 * Gets the A2DP profile through BluetoothProfileCache and passes the Boolean result of
 * disconnecting all its devices to the callback.
 */
package unnamed

import android.bluetooth.BluetoothProfile
import android.content.Context

suspend fun DisconnectAllA2dpCoroutine(context: Context, callback: Transform<Boolean, Unit>) {
    BluetoothProfileCache.withProfile(context, BluetoothProfile.A2DP) { profile ->
        val flag = profile?.let { BluetoothProfileCache.disconnectAllDevices(BluetoothProfile.A2DP, it) } ?: false
        callback.apply(flag)
    }
}
