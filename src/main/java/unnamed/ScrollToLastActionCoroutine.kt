/*
 * Waits briefly, then scrolls the window's action list to its selected entry.
 */
package unnamed

import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd
import kotlinx.coroutines.delay

class ScrollToLastActionCoroutine(
    private val editWnd: EditProfileWnd
) {
    suspend fun run() {
        // The list is read after this 50 ms pause.
        delay(50)

        val view = editWnd.actionsList ?: return
        val pos = editWnd.selectedIndex

        // Out-of-range indices such as -1 are skipped. Otherwise the position is shifted past the
        // header views.
        if (pos in 0 until view.count) {
            view.setSelection(view.headerViewsCount + pos)
        }
    }

}
