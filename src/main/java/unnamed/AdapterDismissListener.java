/*
 * Implements the swipe-to-dismiss callback for the shortcut list in ShortcutListFragment.
 * canDismiss refuses any swipe while the fragment's scrollTouchHelper has pending work, and any
 * row at or past the adapter's count. onDismiss removes the given rows from fragment.shortcuts and
 * then refreshes the adapter.
 */
package unnamed;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class AdapterDismissListener implements SwipeDismissTouchListener.DismissCallback {
   public final ShortcutListFragment fragment;

   public AdapterDismissListener(@NotNull ShortcutListFragment fragment) {
      super();
      this.fragment = fragment;
   }

   @Override
   public final boolean canDismiss(int position) {
      boolean ret;
      if(this.fragment.scrollTouchHelper.pendingCount > 0) {
         ret = false;
      } else if(position < this.fragment.adapter.getCount()) {
         ret = true;
      } else {
         ret = false;
      }

      return ret;
   }

   @Override
   public final void onDismiss(@NotNull int[] positions) {
      if(positions.length > 0) {
         for(int position : positions) {
            ArrayList<?> items = this.fragment.shortcuts;
            int size = items.size();
            // Positions outside the list's current size are skipped, so an out-of-range index
            // never throws.
            if(position >= 0 && position < size) {
               items.remove(position);
            }
         }

         // The adapter is refreshed once per batch, and not at all for an empty array.
         this.fragment.adapter.notifyDataSetChanged();
      }
   }
}
