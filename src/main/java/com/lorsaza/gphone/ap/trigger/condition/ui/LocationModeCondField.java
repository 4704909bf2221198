/*
 * Shows the location-mode condition as a multi-select list of four modes, each paired with one bit
 * (1, 2, 4, 8) of the condition's modes mask. Binding turns the mask into selection flags, and
 * every selection change writes the mask back and marks the edited item dirty.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.CondData;
import unnamed.EditedItem;
import unnamed.LocationModeCond;

public final class LocationModeCondField extends BaseMultiSelectListCondField {

	public LocationModeCondField(Context ctx, View v) {
		super(ctx, v);

		final CharSequence[] entries = new CharSequence[] { ctx.getString(R.string.high_accuracy),
				ctx.getString(R.string.battery_saving), ctx.getString(R.string.device_only),
				ctx.getString(R.string.off), };
		final int[] values = new int[] { 1, 2, 4, 8, };
		super.setEntries(entries, values);
	}

	@Override
	public void bindItem(CondData data, EditedItem item) {
		super.bindItem(data, item);

		final boolean[] selected = toBooleans(((LocationModeCond) condition).modes);
		setSelected(selected);
	}

	@Override
	protected void onSelectionChanged(boolean[] selected) {
		((LocationModeCond) condition).modes = toMask(selected);
		item.dirty = true;
	}
}
