/*
 * Connects a device through a cached, reflectively called profile method and returns true at once
 * if the device is already connected. After a successful call it waits 800 ms before returning
 * true.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import kotlinx.coroutines.delay

class ConnectA2dpCoroutine(private val device: BluetoothDevice, private val profile: BluetoothProfile) {

    suspend operator fun invoke(): Boolean {
        if (BluetoothProfileCache.isConnected(profile, device)) return true

        var r = false
        // With no cached method or an exception, r stays false.
        BluetoothProfileCache.connectMethod.value?.let { m ->
            try {
                r = DeviceUtils.isTrue(m.invoke(profile, device) as Boolean?)
            } catch (e: Exception) {
                // ignore
            }
        }

        if (r) {
            delay(800L)
        }

        return r
    }

}
