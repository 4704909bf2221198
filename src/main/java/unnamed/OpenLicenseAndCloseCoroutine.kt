/*
 * Waits 500 milliseconds in the calling coroutine, then finishes the given ConfigWnd.
 */
package unnamed

import com.lorsaza.gphone.ap.QsTiles.ConfigWnd
import kotlinx.coroutines.delay

suspend fun openLicenseAndCloseCoroutine(
    configWnd: ConfigWnd
) {
    delay(500)
    configWnd.finish()
}
