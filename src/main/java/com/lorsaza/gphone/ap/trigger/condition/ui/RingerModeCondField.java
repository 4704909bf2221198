/*
 * Lets the user pick several ringer modes for a condition, reusing the labels of the ringer-mode
 * action field. Each label is paired with one bit of the condition's ringerModes mask. Binding
 * turns the mask into selections, and each change writes the mask back and marks the item dirty.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.ap.mode.action.ui.RingerModeActionField;

import unnamed.CondData;
import unnamed.EditedItem;
import unnamed.RingerModeCond;

public final class RingerModeCondField extends BaseMultiSelectListCondField {

	public RingerModeCondField(Context ctx, View v) {
		super(ctx, v);

		final CharSequence[] labels = RingerModeActionField.getLabels(ctx, false);
		final int[] stubs;
		// The value list must match the label count: three labels map to 4, 2, 1, a fourth label
		// adds 8, and any other count gets five values ending in 16.
		if (labels.length == 3) {
			stubs = new int[] { 4, 2, 1, };
		} else if (labels.length == 4) {
			stubs = new int[] { 4, 2, 1, 8, };
		} else {
			stubs = new int[] { 4, 2, 1, 8, 16, };
		}
		super.setEntries(labels, stubs);
	}

	@Override
	public void bindItem(CondData data, EditedItem item) {
		super.bindItem(data, item);

		final boolean[] selected = toBooleans(((RingerModeCond) condition).ringerModes);
		setSelected(selected);
	}

	@Override
	protected void onSelectionChanged(boolean[] selected) {
		final int value = toMask(selected);
		((RingerModeCond) condition).ringerModes = value;
		item.dirty = true;
	}
}
