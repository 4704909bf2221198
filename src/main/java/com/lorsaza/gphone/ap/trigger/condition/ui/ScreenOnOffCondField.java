/*
 * Shows the screen-state condition as a multi-select list of screen off, on and unlock, each
 * paired with a fixed value. Binding turns the condition's states mask into selections, and each
 * selection change stores the recomputed mask and marks the edited item dirty.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.CondData;
import unnamed.EditedItem;
import unnamed.ScreenOnOffCond;

public final class ScreenOnOffCondField extends BaseMultiSelectListCondField {

	public ScreenOnOffCondField(Context ctx, View v) {
		super(ctx, v);

		final CharSequence[] entries = new CharSequence[] { ctx.getString(R.string.screen_off),
				ctx.getString(R.string.screen_on), ctx.getString(R.string.screen_unlock), };
		final int[] stubs = new int[] { 17, 18, 20, };
		super.setEntries(entries, stubs);
	}

	@Override
	public void bindItem(CondData data, EditedItem item) {
		super.bindItem(data, item);

		final boolean[] selected = toBooleans(((ScreenOnOffCond) condition).states);
		setSelected(selected);
	}

	@Override
	protected void onSelectionChanged(boolean[] selected) {
		((ScreenOnOffCond) condition).states = toMask(selected);
		item.dirty = true;
	}
}
