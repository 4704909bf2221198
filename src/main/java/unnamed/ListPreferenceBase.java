/*
 * Base for a preference row that picks one of several labelled integer values. Callers set
 * parallel label and value arrays, and the row shows the selected label as its summary. A click
 * opens a single-choice ListChoiceDialog seeded with the labels and the current position. The
 * dialog posts the chosen position under "pos", the key that onRestoreState reads to update the
 * selection and call the subclass's onItemSelected.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.os.BundleKt;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Pair;

public abstract class ListPreferenceBase extends BaseFlashlightDialog {
	/**
	 * entries and entryValues are parallel arrays: index i of one labels index i of the other.
	 */
	public CharSequence[] entries;
	public int[] entryValues;
	public int selectedIndex;

	public ListPreferenceBase(Context context, LifecycleOwner lifecycleOwner, View host) {
		super(context, lifecycleOwner, host);
	}

	public final void setEntriesAndValues(CharSequence[] entries, int[] entryValues) {
		this.entries = entries;
		this.entryValues = entryValues;
		// Resets the selection to the first entry, which does nothing if entries is empty.
		selectIndex(0);
	}

	/**
	 * A value absent from entryValues falls back to index 0, so it looks like the first entry. For
	 * example, values {10, 20, 30} and 25 give 0. Duplicate values resolve to the first match.
	 */
	public final int findIndexOfValue(int value) {
		int index = 0;
		for (int i = 0, count = entryValues.length; i < count; i++) {
			if (value == entryValues[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	public final int entryValueAt(int index) {
		// An out-of-range index is clamped to 0, but an empty entryValues array still throws.
		if (index < 0 || index >= entryValues.length) {
			index = 0;
		}
		return entryValues[index];
	}

	public final void selectIndex(int index) {
		// Null entries or an out-of-range index leave both the selection and the summary
		// unchanged.
		if (entries == null || index < 0 || index >= entries.length) {
			return;
		}
		selectedIndex = index;
		setSummary(entries[index].toString());
	}

	@Override
	public final void onItemClick2(ListItemHolder itemHolder) {
		// A row that is unusable or fails the permission check opens no dialog.
		if (!isUsable() || !checkPermission()) {
			return;
		}
		showChoiceDialog();
	}

	public void showChoiceDialog() {
		// "ent" and "pos" are the argument keys read back by ListChoiceDialog.onCreateDialog.
		ConfirmDialog.ShowHelper.show((AppBaseWnd) context, this, getTitleText().toString(), "ibn$hvd",
				new ListChoiceDialog(),
				BundleKt.bundleOf(new Pair<String, Object>("ent", entries == null ? null : entries),
						new Pair<String, Object>("pos", selectedIndex)));
	}

	public abstract void onItemSelected(int index);

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int index = savedInstanceState.getInt("pos", -1);
			// A missing "pos" reads as -1 and is ignored. onItemSelected still runs for an index
			// that selectIndex rejected as past the end of entries.
			if (index >= 0) {
				selectIndex(index);
				onItemSelected(index);
			}
		}
	}

	/**
	 * Same lookup as findIndexOfValue, but it returns the label. An unknown value gives
	 * entries[0], and an empty entries array throws.
	 */
	public static CharSequence entryForValue(CharSequence[] entries, int[] entryValues, int value) {
		for (int index = 0, count = entryValues.length; index < count; index++) {
			if (entryValues[index] == value) {
				return entries[index];
			}
		}
		return entries[0];
	}

	public static final class ListChoiceDialog extends ConfirmDialog implements android.content.DialogInterface.OnClickListener {
		public static final int DEFAULT_ARG = 0;

		@Override
		public final void onClick(android.content.DialogInterface dialog, int which) {
			// which is the clicked row's position, sent under the key that onRestoreState reads.
			ListItemHolder.postEvent(tag, BundleKt.bundleOf(new Pair<>("pos", which)));
			dialog.dismiss();
		}

		@Override
		public final android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
			android.os.Bundle sis = getRequiredArgs();
			CharSequence[] mEntries = sis.getCharSequenceArray("ent");
			// A missing "pos" defaults to DEFAULT_ARG, which pre-checks the first row.
			int selected = sis.getInt("pos", DEFAULT_ARG);
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getHostContext());
			builder.setTitle(title);
			builder.setSingleChoiceItems(mEntries, selected, this);
			return builder.create();
		}
	}
}
