package unnamed;

import com.lorsaza.gphone.ap.trigger.condition.BatteryLevelCond;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Moves a battery range in the fragment's working list after a drag and marks the list changed,
 * so that onPause writes it back. Remove then insert makes "to" the final index.
 */
public final class ListDropListener implements DragSortListView.DropListener {
    public final BatteryLevelListFrg fragment;

    public ListDropListener(BatteryLevelListFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        final ArrayList<BatteryLevelCond.Range> ranges = fragment.ranges;
        final int size = ranges.size();
        if (from >= 0 && from < size && to >= 0 && to < size) {
            fragment.dirty = true;
            ranges.add(to, ranges.remove(from));
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
