/*
 * Condition row for picking one entry from a list. A click opens ChoiceDialog with the labels and
 * the current index, and the dialog posts the chosen index back under the row's tag.
 * onRestoreState then selects that index and applies the matching value. Subclasses set the
 * parallel arrays entries and values before any click or restore.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleKt;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Pair;

public abstract class ListChoiceField 
extends BaseConditionItemView {

	/**
	 * Index into entries of the current choice; selectIndex changes it only for in-range indexes.
	 */
	public int selectedIndex;
	public CharSequence[] entries;
	public int[] values;

	public ListChoiceField(Context context, LifecycleOwner owner,
			View parentView) {
		super(context, owner, parentView);
	}

	@Override
	public final void onItemClick2(ListItemHolder i) {
		if (!isHostVisible()) {
			return;
		}
		if (!checkPermissions()) {
			return;
		}
		// The dialog gets the labels under "ent" and the current index under "pos". The pick
		// returns under "pos" to onRestoreState.
		ConfirmDialog.ShowHelper.show((AppBaseWnd) context, this,
				getTitleText().toString(), "brv$hvd", 
					new ChoiceDialog(),
					BundleKt.bundleOf(
							new Pair<>("ent", entries),
							new Pair<>("pos", selectedIndex)
							));
	}

	public final void selectIndex(int index) {
		// Out-of-range indexes are ignored and leave the selection and summary unchanged; with an
		// empty entries array every index is rejected.
		if (index >= 0 
				&& index < entries.length) {
			selectedIndex = index;
			setSummary(entries[index].toString());
		}
	}

	@Override
	public final void onRestoreState(Bundle state) {
		if (state != null) {
			// A missing key yields -1, which skips the whole update.
			int pos = state.getInt("pos", -1);
			if (pos >= 0) {
				selectIndex(pos);
				// find value and apply it
				LifecycleView clone = (LifecycleView) this;
				switch (clone.mode) {
				case 0: {
					// A value of 1 applies true and any other value applies false; a pos past the
					// end of values falls back to values[0], e.g. pos 3 with three values uses
					// values[0].
					final int v = pos >= 0 && pos < values.length ? values[pos]
							: values[0];
					clone.applyValue(v == 1);
					clone.profile.dirty = true;
					break;
				}
				default: {
					final int v = pos >= 0 && pos < values.length ? values[pos]
							: values[0];
					clone.applyValue(v == 1);
					clone.profile.dirty = true;
					break;
				}
				}
			}
		}
	}

	public static final class ChoiceDialog extends ConfirmDialog implements
			DialogInterface.OnClickListener {

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getRequiredArgs();
			CharSequence[] entries = args
					.getCharSequenceArray("ent");
			int position = args
					.getInt("pos");
			AlertDialog.Builder b = new AlertDialog.Builder(
					requireContext());
			b.setTitle(title);
			b.setSingleChoiceItems(entries, position, this);
			return b.create();
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// The position goes out under the dialog's tag with key pos, the same key
			// onRestoreState reads.
			int position = which;
			ListItemHolder.postEvent(tag, 
					BundleKt.bundleOf(new Pair<>("pos", position)));
			dialog.dismiss();
		}
	}
}
