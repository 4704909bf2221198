/*
 * Base for action items edited by picking one entry in a single-choice dialog. entries and values
 * are parallel arrays set together by setEntries. selectedIndex points into both arrays, and
 * selectIndex shows the chosen entry's text as the summary. A tap in the dialog updates the
 * selection, calls the subclass's onItemSelected, and closes the dialog.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.lorsaza.gphone.ap.field.BaseField;

public abstract
class BaseListActionField extends BaseActionField implements BaseField.OnFieldClickListener {
	CharSequence[] entries;
	private int values[];
	private int selectedIndex = 0;
	protected abstract
	void onItemSelected(int WHICH);
	public BaseListActionField(final Context CONTEXT, final View ROOT) {
		super(CONTEXT, ROOT);
		super.setOnFieldClickListener(this);
	}
	@Override
	public final void setOnFieldClickListener(final OnFieldClickListener CLICK_LISTENER) {
	}
	protected
	void customizeDialog(final AlertDialog.Builder BUILDER) {

	}
	/**
	 * Replacing the arrays resets the selection to the first entry.
	 */
	public final void setEntries(final CharSequence[] ENTRIES, final int[] VALUES) {
		entries = ENTRIES;
		values = VALUES;
		selectIndex(0);
	}
	protected static
	CharSequence findEntryByValue(final CharSequence[] ENTRIES, final int[] VALS, final int VALUE) {
		for (int i = 0, LEN=VALS.length; i < LEN; i++) {
			if (VALS[i] == VALUE)
				return ENTRIES[i];
		}
		return ENTRIES[0];
	}
	final
	void selectIndex(final int IDX) {
		// A null entries array or an out-of-range index is ignored, and the selection stays as it
		// was.
		if ((entries == null) || (IDX < 0) || (IDX >= entries.length)) {
			return;
		}
		selectedIndex = IDX;
		setSummary(entries[selectedIndex].toString());
	}
	protected final
	int indexOfValue(final int VALUE) {
		// Returns 0 when the value is absent, so the first entry acts as the default. For example,
		// values {10, 20} with 30 gives index 0.
		for (int i = 0, LEN=values.length; i < LEN; i++) {
			if (values[i] == VALUE)
				return i;
		}
		return 0;
	}
	protected final
	int valueAt(final int IDX) {
		// Out-of-range indexes map to the first value instead of throwing.
		if ((IDX < 0) || (IDX >= values.length)) {
			return values[0];
		}
		return values[IDX];
	}
	@Override
	public final void onFieldClick(final BaseField FIELD) {
		if (!super.isTargetWndReady()) {
			return;
		}
		if (!checkPermission()) {
			return;
		}
		final AlertDialog.Builder BUILDER = new AlertDialog.Builder(context)
				.setTitle(getTitle())
				.setSingleChoiceItems(entries, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface DLG, final int WHICH) {
						if ((profileRef == null) || (action == null)) {
							return;
						}
						if (!isTargetWndReady()) {
							return;
						}
						// Selection and summary are updated before the subclass hook runs, so
						// onItemSelected sees the new selectedIndex.
						selectIndex(WHICH);
						onItemSelected(WHICH);
						DLG.dismiss();
					}
				});
		// Subclasses can change the builder in customizeDialog, which does nothing here, before
		// the dialog is shown.
		customizeDialog(BUILDER);
		BUILDER.show();
	}
}
