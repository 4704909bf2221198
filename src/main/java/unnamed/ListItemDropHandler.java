/*
 * Handles drag-and-drop reordering in the rule list. It turns list positions into indexes in the
 * rule manager's list, moves the rule while holding a lock on that list, then persists and
 * notifies.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;
import java.util.Random;

public final class ListItemDropHandler implements DragSortListView.DropListener {
    public final EditRuleListFragment owner;

    public ListItemDropHandler(EditRuleListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void drop(int from, int to) {
        // A drop is ignored when nothing moved, when there is no adapter, or when the adapter has
        // no item at the target position.
        if (from == to) {
            return;
        }
        if (null == owner.adapter) {
            return;
        }
        if (null == owner.adapter.getItem(to)) {
            return;
        }
        // The flag is set before the bounds checks, so it stays set even if the move is rejected
        // below.
        owner.priorityFlag = true;
        EditRuleListFragment.RuleListAdapter adapter = owner.adapter;
        RuleManager store = adapter.ruleManager;
        int offset = adapter.priorityCount;
        // list positions are shifted by the adapter's leading rows
        int fromIndex = from + offset;
        // For example, with offset 2, dropping from 0 to 3 moves store index 2 to store index 5.
        int toIndex = to + offset;
        List<Profile> list = store.rules;
        synchronized (list) {
            int size = store.rules.size();
            if (fromIndex < 0 || fromIndex >= size) {
                return;
            }
            if (toIndex < 0 || toIndex >= size) {
                return;
            }
            if (fromIndex == toIndex) {
                return;
            }
            // The target index refers to the list after removal, so the moved rule ends up exactly
            // at toIndex.
            Profile profile = store.rules.remove(fromIndex);
            store.rules.add(toIndex, profile);
        }
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        int mask = 7 & 0;
        // This runs outside the lock and is skipped when the bounds checks return early.
        store.persistAndNotify(null);
    }
}
