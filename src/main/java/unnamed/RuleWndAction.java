/*
 * Function bound to an EditRuleWnd and a mode. In mode 0 it looks up the window's pending
 * condition tag in ConditionRegistry.types and finds the on-screen row whose item carries that
 * tag. It hands that row to EditRuleWnd.selectConditionItem, then clears the pending tag. The View
 * argument is cast but not otherwise used.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ScatterMap;
import androidx.core.app.ActivityCompat;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Map;
import kotlin.Unit;

/**
 * Mode 0 applies the pending condition selection. Any other mode calls ActivityCompat.startPostponedEnterTransition on the
 * window and returns TRUE.
 */
public final class RuleWndAction implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int mode;
    public final EditRuleWnd owner;

    public RuleWndAction(EditRuleWnd wnd, int i) {
        this.mode = i;
        this.owner = wnd;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        EditRuleWnd wnd = this.owner;
        View view = (View) obj;
        switch (i) {
            case 0: {
                // Selects the visible list item whose condition has the pending tag.
                EditRuleWnd.ConditionListAdapter adapter = wnd.conditionsAdapter;
                DragSortListView listView = wnd.conditionsList;
                String str = wnd.pendingConditionTag;
                adapter.getClass();
                ((CoreApp) BaseApp.getInstance()).getClass();
                Map<String, ConditionBase> map = ConditionRegistry.types;
                ConditionBase condition = map.get(str);
                // A Flag entry counts only when isSet is true, and any other registered type
                // counts when present. An unknown tag skips the search.
                if (condition instanceof Flag ? ((Flag) condition).isSet() : condition != null) {
                    int headerViewsCount = listView.getHeaderViewsCount();
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    // Only attached child views are scanned, from the last visible to the first,
                    // and the first match ends the loop. Example: with first visible position 5
                    // and one header, child 2 maps to adapter position 5 + 2 - 1 = 6. Negative
                    // results are header rows and are skipped.
                    for (int childIndex = listView.getChildCount() - 1; childIndex >= 0; childIndex--) {
                        int position = (firstVisiblePosition + childIndex) - headerViewsCount;
                        if (position >= 0) {
                            ConditionBase item = adapter.getItem(position);
                            if (item != null && item.getTypeTag().equals(str)) {
                                View childAt = listView.getChildAt(childIndex);
                                // A row wrapped in a DragSortItemView is unwrapped to its first child.
                                if (childAt instanceof DragSortItemView) {
                                    ViewGroup group = (DragSortItemView) childAt;
                                    childAt = group.getChildAt(0);
                                }
                                // If the unwrapped row has no child, the search stops without
                                // selecting anything.
                                if (childAt == null) {
                                    break;
                                }
                                EditRuleWnd.selectConditionItem(adapter.window, item, childAt, position);
                                break;
                            }
                        }
                    }
                }
                // The tag is cleared on every mode-0 path, found or not, so a pending selection is
                // attempted only once.
                wnd.pendingConditionTag = null;
                return Unit.INSTANCE;
            }
            default: {
                String tag = EditRuleWnd.TAG;
                wnd.getClass();
                ActivityCompat.startPostponedEnterTransition(wnd);
                return Boolean.TRUE;
            }
        }
    }
}
