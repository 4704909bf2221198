/*
 * Shows the activity condition as a multi-select list of six activities, each paired with one bit
 * from 1 to 32 of the condition's activities mask, under a fixed summary set at construction.
 * Binding loads the mask into selections, and each change stores the new mask and marks the edited
 * item dirty.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.CondData;
import unnamed.EditedItem;
import unnamed.MyActivityCond;

public final class MyActivityCondField extends BaseMultiSelectListCondField {

	public MyActivityCondField(Context ctx, View v) {
		super(ctx, v);
		super.setSummary((CharSequence) ctx.getString(R.string.dlg_longer_when_cond_changed_desc));

		final CharSequence[] entries = new CharSequence[] { ctx.getString(R.string.walking),
				ctx.getString(R.string.running), ctx.getString(R.string.driving), ctx.getString(R.string.cycling),
				ctx.getString(R.string.still), ctx.getString(R.string.unknown), };
		// Positions match the entries above, so walking is bit 1 and unknown is bit 32.
		final int[] values = new int[] { 1, 2, 4, 8, 16, 32, };
		super.setEntries(entries, values);
	}

	@Override
	public void bindItem(CondData data, EditedItem item) {
		super.bindItem(data, item);

		final boolean[] selected = toBooleans(((MyActivityCond) condition).activities);
		setSelected(selected);
	}

	@Override
	protected void onSelectionChanged(boolean[] selected) {
		((MyActivityCond) condition).activities = toMask(selected);
		item.dirty = true;
	}
}
