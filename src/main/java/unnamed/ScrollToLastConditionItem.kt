/*
 * After a 50 ms delay, selects the window's chosen condition item if the list exists.
 */
package unnamed

import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd
import com.mobeta.android.dslv.DragSortListView
import kotlinx.coroutines.delay

class ScrollToLastConditionItem(
    val wnd: EditRuleWnd
) {
    suspend fun scroll() {
        delay(50L)

        val list: DragSortListView = wnd.conditionsList ?: return

        val selectedPosition = wnd.selectedPosition
        // Positions outside the list are ignored; for example, with a count of 3 only 0 to 2 are
        // used.
        if (selectedPosition < 0 || selectedPosition >= list.getCount()) {
            return
        }

        // With head view
        list.setSelection(list.headerViewsCount + selectedPosition)
    }
}
