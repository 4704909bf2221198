package unnamed

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The campaign referrer: asks Google Play once for the install referrer and keeps it where
 * UtmHelper reads it. A failed or unsupported request stores nothing, so the next start asks again.
 */
object CampaignReferrer {
    suspend fun init(context: Context) {
        val prefs = context.getSharedPreferences(UtmHelper.PREFS_NAME, Context.MODE_PRIVATE)
        if (prefs.contains(UtmHelper.KEY_REFERRER)) return
        val client = InstallReferrerClient.newBuilder(context).build()
        val referrer = suspendCancellableCoroutine<String?> { cont ->
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    val value = if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) null
                        else runCatching { client.installReferrer.installReferrer }.getOrNull()
                    client.endConnection()
                    if (cont.isActive) cont.resume(value)
                }

                override fun onInstallReferrerServiceDisconnected() {
                    if (cont.isActive) cont.resume(null)
                }
            })
        }
        if (referrer != null) prefs.edit().putString(UtmHelper.KEY_REFERRER, referrer).apply()
    }
}
