/*
 * Array adapter for the multi-choice dialog's list that, each time a row is bound, copies that
 * row's checked flag from the owning fragment's checkedItems into the fragment's ListView, so
 * reused row views show the fragment's current selection.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CheckedListAdapter extends ArrayAdapter<CharSequence> {
	public final MultiChoiceDialogPreference.MultiChoiceDialogFragment outer;

	public CheckedListAdapter(@NonNull Context context, @LayoutRes int layout, @NonNull CharSequence[] objects, MultiChoiceDialogPreference.MultiChoiceDialogFragment outer) {
		super(context, layout, android.R.id.text1, objects);
		this.outer = outer;
	}

	@NonNull
	@Override
	public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		final var viewObj = super.getView(position, convertView, parent);
		// Only positions inside checkedItems are synced; any other position gets the plain row
		// view back unchanged.
		if ((position >= 0)) {
			boolean[] checkedItems = outer.checkedItems;
			if ((position < (checkedItems == null ? null : checkedItems).length)) {
				final AbsListView lv = outer.listView;
				(lv == null ? null : lv).setItemChecked(position, (checkedItems == null ? null : checkedItems)[position]);
			}
		}
		return viewObj;
	}
}
