package unnamed

import com.lorsaza.gphone.ap.main.CoreApp
import kotlinx.coroutines.CoroutineScope

/**
 * The checks of LegalPackageCheckCoroutine: the package name, the signing certificate (the hash
 * LicWnd checks too) and the installing store each give 1 when they are the app's own, else 0,
 * and onResult gets the three.
 */
class LegalPackageCheckBlock(private val app: CoreApp, private val onResult: (Int, Int, Int) -> Unit) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val name = if (app.packageName == "com.lorsaza.gphone.aprofile") 1 else 0
        val signature = if (PackageUtils2.getSignature(app)?.hashCode() == -1105923880) 1 else 0
        @Suppress("DEPRECATION")
        val installer = runCatching { app.packageManager.getInstallerPackageName(app.packageName) }.getOrNull()
        onResult(name, signature, if (installer == "com.android.vending") 1 else 0)
    }
}
