/*
 * Two-entry choice list that maps On to value 1 and Off to value 0, so subclasses only implement
 * setOn and isOn against their condition. bind selects the entry matching the condition's current
 * flag. Picking an entry writes it back and marks the trigger modified.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;

import unnamed.Trigger;
import unnamed.TriggerCondition;

//data - values:0 - off, 1 - on
abstract class BaseOnOffCondField extends BaseListCondField {

	public BaseOnOffCondField(Context context, View root) {
		super(context, root);
		
		CharSequence[] items = new CharSequence[2];
		items[0] = context.getString(R.string.on);
		items[1] = context.getString(R.string.off);
		int[] values = new int[2];
		values[0] = 1;
		values[1] = 0;
		setItems(items, values);
	}

	@Override
	protected final void onValueSelected(int index) {
		// An out-of-range index falls back to the first value, which is On.
		int onoff = (index >= 0 && index < values.length) ? values[index] : 
				values[0];
		setOn(1 == onoff);
		trigger.modified = true;
	}

	@Override
	public void bind(TriggerCondition cond, Trigger trig) {
		super.bind(cond, trig);
		int onoff = isOn() ? 1 : 0;
		int index = 0;
		// Searches the values instead of assuming a position, so off (0) lands on index 1.
		for (int i = 0; i < values.length; ++i) {
			if (values[i] == onoff) {
				index = i;
				break;
			}
		}
		selectIndex(index);
	}
	
	protected abstract void setOn(boolean on);
	protected abstract boolean isOn();
}
