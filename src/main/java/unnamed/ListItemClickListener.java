/*
 * Copies a tapped row's checked state into the owning multi-choice dialog's array, then posts the
 * whole array as an event under the dialog's tag.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import androidx.core.os.BundleKt;

import kotlin.Pair;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {

	public final MultiChoiceDialogPreference.MultiChoiceDialogFragment owner;

	public ListItemClickListener(MultiChoiceDialogPreference.MultiChoiceDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The state shown by the row's view is taken as it is, so the array entry is overwritten
		// rather than toggled.
		final boolean item = ((CheckedTextView) view).isChecked();
		if (position >= 0) {
			boolean[] items = owner.checkedItems;
			int limit = items.length;
			// Positions outside 0..length-1 are ignored. For example, position 5 with a 5-item
			// array posts nothing.
			if (position < limit) {
				items[position] = item;
				Pair[] pairs = new Pair[1];
				// The bundle carries the whole array under the key "s", not only the index that
				// changed.
				pairs[0] = new Pair<>("s", items);
				ListItemHolder.postEvent(owner.tag, BundleKt.bundleOf(pairs));
			}
		}
	}
}
