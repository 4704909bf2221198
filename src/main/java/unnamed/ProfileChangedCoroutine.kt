/*
 * Passes a possibly null Bluetooth profile unchanged to a suspending callback.
 */
package unnamed

import android.bluetooth.BluetoothProfile

suspend fun ProfileChangedCoroutine(callback: suspend (BluetoothProfile?) -> Unit, value: BluetoothProfile?) {
    callback(value)
}
