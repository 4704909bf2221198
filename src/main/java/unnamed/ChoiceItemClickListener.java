/*
 * Handles a tap in a list of string choices. The tapped item is passed to the selector, and the
 * dialog is dismissed only when the selector returns true, so a rejected choice leaves the dialog
 * open.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
   public final ItemSelector selector;
   public final List items;
   public final AlertDialog dialog;

   public ChoiceItemClickListener(ItemSelector selector, List items, AlertDialog dialog) {
      this.selector = selector;
      this.items = items;
      this.dialog = dialog;
   }

   @Override
   public final void onItemClick(AdapterView parent, View _view, int position, long _id) {
      // Taps at positions outside the item list are ignored.
      if (position >= 0 && position < this.items.size()) {
         String item = (String)this.items.get(position);
         if (this.selector.onSelect(item)) {
            this.dialog.dismiss();
         }
      }
   }
}
