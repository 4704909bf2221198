/*
 * Connects the shared on/off choice list to an AutoRotateScreenCondition, reading and writing its
 * on flag on the condition stored at bind time.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import unnamed.AutoRotateScreenCondition;

public class AutoRotateScreenCondField extends BaseOnOffCondField {

	public AutoRotateScreenCondField(Context context, View root) {
		super(context, root);
	}

	@Override
	protected final void setOn(boolean on) {
		((AutoRotateScreenCondition) condition).on = on;
	}

	@Override
	protected final boolean isOn() {
		return ((AutoRotateScreenCondition) condition).on;
	}
}
