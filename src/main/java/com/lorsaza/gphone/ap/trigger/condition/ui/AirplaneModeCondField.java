/*
 * Connects the shared on/off choice list to an AirplaneModeCondition by reading and writing its on
 * flag on the condition stored at bind time.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import unnamed.AirplaneModeCondition;

public final class AirplaneModeCondField extends BaseOnOffCondField {

	public AirplaneModeCondField(Context context, View root) {
		super(context, root);
	}

	@Override
	protected final void setOn(boolean on) {
		((AirplaneModeCondition) condition).on = on;
	}

	@Override
	protected final boolean isOn() {
		return ((AirplaneModeCondition) condition).on;
	}
}
