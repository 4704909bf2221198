/*
 * Waits (seed % 20 + 10) seconds, so seed 47 gives 17, then runs a package check on the IO
 * context. If the three values it reports sum below 3, the enabled rule preference is turned off
 * and the process is killed.
 */
package unnamed

import androidx.preference.PreferenceManager
import com.lorsaza.gphone.ap.main.CoreApp
import com.lorsaza.gphone.ap.wnd.PrefWnd
import kotlinx.coroutines.delay

class LegalPackageCheckCoroutine(private val delaySeed: Int, private val app: CoreApp) {

    suspend operator fun invoke() {
        // Wait a seed-dependent number of seconds before checking
        delay(((delaySeed % 20) + 10) * 1000L)

        DeviceUtils.withContextCompat(CoroutineContexts.ioContext, LegalPackageCheckBlock(app) { first: Int, second: Int, third: Int ->
            if (first + second + third < 3) {
                if (PrefWnd.isRuleEnabled(app)) {
                    val editor = PreferenceManager.getDefaultSharedPreferences(app).edit()
                    editor.putBoolean("enable_rule", false)
                    PrefsEditorUtil.applyEdits(editor)
                    PrefWnd.PrefsFragment.applyRuleEnabled(app)
                }
                ProcessUtils.killCurrentProcess()
            }
        })
    }

}
