/*
 * Forwards a nullable Bluetooth profile to the suspending callback without changing it.
 */
package unnamed

import android.bluetooth.BluetoothProfile

suspend fun ProfileChangedFallbackCoroutine(callback: suspend (BluetoothProfile?) -> Unit, value: BluetoothProfile?) {
    callback(value)
}
