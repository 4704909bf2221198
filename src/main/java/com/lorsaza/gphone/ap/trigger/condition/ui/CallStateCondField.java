/*
 * Multi-select field for the call states idle, ringing and off-hook, stored in a
 * CallStateCondition as a mask built from flags 1, 2 and 4. bind turns the mask into checked
 * states, and each toggle writes the recomputed mask back and marks the trigger modified.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.CallStateCondition;
import unnamed.Trigger;
import unnamed.TriggerCondition;

public final class CallStateCondField extends BaseMultiSelectListCondField {

	public CallStateCondField(Context context, View root) {
		super(context, root);
		CharSequence[] items = new CharSequence[3];
		items[0] = context.getString(R.string.call_idle);
		items[1] = context.getString(R.string.call_ringing);
		items[2] = context.getString(R.string.call_off_hook);
		int[] flags = new int[3];
		flags[0] = 1;
		flags[1] = 2;
		flags[2] = 4;
		super.setItems(items, flags);
	}

	@Override
	public final void bind(TriggerCondition cond, Trigger trig) {
		super.bind(cond, trig);
		
		// For example, a mask of 6 checks ringing and off-hook but not idle.
		boolean[] checked = getCheckedFromMask(((CallStateCondition) cond).callStateMask);
		setCheckedStates(checked);
	}

	@Override
	protected final void onCheckedStatesChanged(boolean[] newStates) {
		((CallStateCondition) condition).callStateMask = getMaskFromChecked(newStates);
		trigger.modified = true;
	}
}
