package unnamed

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.IBinder
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.lang.reflect.Method
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The A2DP and headset profile proxies. Each is asked for once through
 * BluetoothAdapter.getProfileProxy and kept until its service goes away; the calls the Bluetooth
 * actions make on them (connect, disconnect, active device) go through the hidden profile methods.
 */
object BluetoothProfileCache : BluetoothProfile.ServiceListener {
    @JvmField
    val instance: BluetoothProfileCache = this

    /** BluetoothA2dp.connect, looked up once. */
    @JvmField
    val connectMethod: Lazy<Method?> = lazy { A2dpConnectMethod.INSTANCE.invoke() as Method? }

    /** BluetoothA2dp.disconnect, looked up once. */
    @JvmField
    val disconnectMethod: Lazy<Method?> = lazy { A2dpDisconnectMethod.INSTANCE.invoke() as Method? }

    /** BluetoothHeadset.disconnect, looked up once. */
    @JvmField
    val headsetDisconnectMethod: Lazy<Method?> = lazy { HeadsetDisconnectMethod.INSTANCE.invoke() as Method? }

    /** BluetoothHeadset.setActiveDevice, looked up once. */
    @JvmField
    val setActiveMethod: Lazy<Method?> = lazy { HeadsetSetActiveDeviceMethod.INSTANCE.invoke() as Method? }

    private val a2dpActiveDeviceMethod = lazy { A2dpGetActiveDeviceMethod.INSTANCE.invoke() as Method? }
    private val headsetActiveDeviceMethod = lazy { HeadsetGetActiveDeviceMethod.INSTANCE.invoke() as Method? }

    // Touched on the main thread only: the proxy of each profile id (Sentinel until it is
    // connected) and the ids asked for whose answer is still due.
    private val profiles = SparseArray<MutableLiveData<BluetoothProfile>>()
    private val requested = HashSet<Int>()

    /** The value of a profile whose proxy is not connected. */
    object Sentinel : BluetoothProfile {
        override fun getConnectedDevices(): List<BluetoothDevice> = emptyList()

        override fun getDevicesMatchingConnectionStates(states: IntArray?): List<BluetoothDevice> = emptyList()

        override fun getConnectionState(device: BluetoothDevice?): Int = BluetoothProfile.STATE_DISCONNECTED

        override fun onServiceConnected(service: IBinder?) {}

        override fun onServiceDisconnected() {}

        override fun getAdapter(): BluetoothAdapter? = null
    }

    private fun liveData(profileId: Int): MutableLiveData<BluetoothProfile> =
        profiles.get(profileId) ?: MutableLiveData<BluetoothProfile>(Sentinel).also { profiles.put(profileId, it) }

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        requested.remove(profile)
        liveData(profile).value = proxy
    }

    override fun onServiceDisconnected(profile: Int) {
        requested.remove(profile)
        liveData(profile).value = Sentinel
    }

    fun unregister(observer: Observer<in BluetoothProfile>) {
        for (i in 0 until profiles.size()) {
            profiles.valueAt(i).removeObserver(observer)
        }
    }

    /** The proxy of the profile, asked for when missing, or null when the adapter refuses. */
    private suspend fun awaitProfile(context: Context, profileId: Int): BluetoothProfile? =
        withContext(CoroutineContexts.mainNowContext) {
            val data = liveData(profileId)
            val current = data.value
            if (current != null && current !== Sentinel) {
                return@withContext current
            }
            if (requested.add(profileId)) {
                val adapter = BluetoothAdapter.getDefaultAdapter()
                if (adapter == null || !adapter.getProfileProxy(context.applicationContext, this@BluetoothProfileCache, profileId)) {
                    requested.remove(profileId)
                    return@withContext null
                }
            }
            // The proxy may have come during the request; observing hands over the current value.
            var observer: Observer<BluetoothProfile>? = null
            try {
                suspendCancellableCoroutine<BluetoothProfile> { cont ->
                    val o = object : Observer<BluetoothProfile> {
                        override fun onChanged(value: BluetoothProfile) {
                            if (value !== Sentinel) {
                                unregister(this)
                                cont.resume(value)
                            }
                        }
                    }
                    observer = o
                    data.observeForever(o)
                }
            } finally {
                observer?.let { data.removeObserver(it) }
            }
        }

    /** Runs the block with the proxy of the profile, or with null when it can't be had. */
    suspend fun withProfile(context: Context, profileId: Int, block: suspend (BluetoothProfile?) -> Unit) {
        block(awaitProfile(context, profileId))
    }

    @JvmStatic
    suspend fun getProfile(cache: BluetoothProfileCache, context: Context?, profileId: Int, block: (suspend (BluetoothProfile?) -> Unit)?) {
        val profile = if (context == null) null else cache.awaitProfile(context, profileId)
        block?.invoke(profile)
    }

    fun isConnected(profile: BluetoothProfile, device: BluetoothDevice): Boolean =
        profile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED

    @JvmStatic
    fun isConnected(cache: BluetoothProfileCache, profile: BluetoothProfile, device: BluetoothDevice): Boolean =
        cache.isConnected(profile, device)

    @JvmStatic
    fun isAvailable(cache: BluetoothProfileCache, profile: BluetoothProfile, device: BluetoothDevice): Boolean =
        cache.isConnected(profile, device)

    /** The first device connected on the profile, or null. */
    @JvmStatic
    fun getConnectedDevice(cache: BluetoothProfileCache, profile: BluetoothProfile): BluetoothDevice? =
        profile.connectedDevices.firstOrNull()

    /** The active device of an A2DP or headset proxy (Android 9 and newer), or null. */
    fun getActiveDevice(profile: BluetoothProfile): BluetoothDevice? {
        val method = (if (profile is BluetoothHeadset) headsetActiveDeviceMethod else a2dpActiveDeviceMethod).value
            ?: return null
        return try {
            method.invoke(profile) as BluetoothDevice?
        } catch (e: Exception) {
            null
        }
    }

    fun activeDevice(profile: BluetoothProfile): BluetoothDevice? = getActiveDevice(profile)

    /**
     * Disconnects every device connected on the profile (A2DP or HEADSET); true when each one
     * was disconnected, also when none was connected.
     */
    suspend fun disconnectAllDevices(profileId: Int, profile: BluetoothProfile): Boolean {
        val method = (if (profileId == BluetoothProfile.HEADSET) headsetDisconnectMethod else disconnectMethod).value
            ?: return false
        return withContext(CoroutineContexts.defaultContext) {
            var all = true
            for (device in profile.connectedDevices) {
                val done = try {
                    method.invoke(profile, device) == true
                } catch (e: Exception) {
                    false
                }
                all = all && done
            }
            all
        }
    }

    suspend fun disconnectDevices(profileId: Int, profile: BluetoothProfile): Boolean =
        disconnectAllDevices(profileId, profile)

    @JvmStatic
    suspend fun disconnectAllConnectedDevices(cache: BluetoothProfileCache, profileId: Int, profile: BluetoothProfile?): Boolean =
        profile != null && cache.disconnectAllDevices(profileId, profile)
}
