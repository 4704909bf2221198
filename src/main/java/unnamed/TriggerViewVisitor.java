/*
 * Walks the currently visible rows of the triggers list and, when tag is "pod", invokes the
 * item-click listener of each row whose holder is a TriggerFieldView, as if that row had been
 * tapped. Any other tag leaves every row untouched. Always returns Unit.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditTriggersWnd;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

public final class TriggerViewVisitor implements Transform {
    public final String tag;
    public final EditTriggersWnd editWnd;

    public TriggerViewVisitor(EditTriggersWnd editWnd, String tag) {
        this.editWnd = editWnd;
        this.tag = tag;
    }

    @Override
    public Object apply(Object arg) {
        EditTriggersWnd wnd = editWnd;
        EditTriggersWnd.TriggersAdapter adapter = wnd.adapter;
        DragSortListView lstView = wnd.listView;
        int headerViewsCount = lstView.getHeaderViewsCount();
        int firstVisiblePos = lstView.getFirstVisiblePosition();
        int childCount = lstView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Maps a child index to an adapter position: with first visible position 3 and one
            // header, child 0 gives 2. Header rows give negative positions and are skipped.
            int pos = firstVisiblePos + i - headerViewsCount;
            if (pos >= 0 && adapter.getItem(pos) != null && "pod".equals(tag)) {
                View childView = lstView.getChildAt(i);
                if (childView instanceof DragSortItemView) {
                    // in case the row is wrapped
                    childView = ((DragSortItemView) childView).getChildAt(0);
                }
                // A missing child ends the whole walk, not just this row.
                if (childView == null) {
                    break;
                }
                // The row's tag must be a ListItemHolder or null, or this cast throws.
                ListItemHolder viewTag = (ListItemHolder) childView.getTag();
                if (viewTag instanceof TriggerFieldView) {
                    ListItemHolder fieldView = (TriggerFieldView) viewTag;
                    ListItemHolder.OnItemClickListener onItemClickListener = fieldView.listener;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick2(fieldView);
                    }
                }
            }
        }
        return UnitValue.INSTANCE;
    }
}
