/*
 * Asks the add-on, by a provider call, whether its permissions are granted, and reports on the
 * main context whether permission is still needed. hasPermission starts false, so if
 * AddonSettings.isBtAddonInstalled() returns false or the query fails, the add-on's permission
 * activity is started and the callback gets true.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.lorsaza.gphone.ap.main.CoreApp
import kotlinx.coroutines.withContext

class AddOnPermissionCheck(
    val app: CoreApp,
    val callback: (needsPermission: Boolean) -> Unit
) {
    suspend fun check() {
        val context: Context = app
        val isPre = AddonSettings.isBtAddonInstalled()
        var hasPermission = false

        if (isPre) {
            val uri = IpcUriCache.getUri(
                "com.lorsaza.gphone.aprofile.addon.BtSettings"
            )
            val resultBundle = ProviderCaller.call(
                context,
                uri,
                "ArePermissionsGranted",
                null,
                IpcUriCache.buildBundle()
            )

            when {
                // The ":rs" flag marks a usable reply; only then is "state" read, and either key
                // missing counts as false.
                resultBundle.getBoolean(":rs", false) -> {
                    hasPermission = resultBundle.getBoolean("state", false)
                }
                else -> {
                    AppLog.writeLog(context, "ArePermissionsGranted:(add-on) failed to get()")
                }
            }
        }

        if (!hasPermission) {
            try {
                val intent = Intent("com.lorsaza.gphone.aprofile.addon.BtSettings.CheckPermissions")
                intent.setPackage("com.lorsaza.gphone.aprofile.addon.BtSettings")
                // The context is the application, not an Activity, so Android requires a new task
                // to start the activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (ignored: Exception) {
            }
        }

        // The callback runs on the main context, whichever thread check() was resumed on.
        withContext(CoroutineContexts.mainContext) {
            callback(!hasPermission)
        }
    }
}
