/*
 * Connects the shared on/off choice list to a BtOptCondition, reading and writing its on flag on
 * the bound condition.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import unnamed.BtOptCondition;

public class BtOptCondField extends BaseOnOffCondField {

	public BtOptCondField(Context context, View root) {
		super(context, root);
	}

	@Override
	protected final void setOn(boolean on) {
		((BtOptCondition) condition).on = on;
	}

	@Override
	protected final boolean isOn() {
		return ((BtOptCondition) condition).on;
	}
}
