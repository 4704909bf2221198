/*
 * Moves a calendar event within the fragment's editable list when a drag ends, marks the list as
 * changed and refreshes the adapter.
 */
package unnamed;

import com.lorsaza.gphone.ap.trigger.condition.CalendarEventCond;
import com.mobeta.android.dslv.DragSortListView;

public final class ReorderDropListener implements DragSortListView.DropListener {
   public final CalendarEventListFragment fragment;

   public ReorderDropListener(CalendarEventListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void drop(int from, int to) {
      if (from != to) {
         CalendarEventListFragment listFragment = this.fragment;
         if (listFragment.adapter != null) {
            int size = listFragment.editableEvents.size();
            // Out-of-range positions leave the list as is but still refresh; dropping [A, B, C]
            // from 0 to 2 removes A and inserts it last, giving [B, C, A].
            if (from >= 0 && from < size && to >= 0 && to < size && from != to) {
               listFragment.eventsChanged = true;
               CalendarEventCond.CalEvent proFile = listFragment.editableEvents.remove(from);
               listFragment.editableEvents.add(to, proFile);
            }

            listFragment.adapter.notifyDataSetChanged();
         }

      }
   }
}
