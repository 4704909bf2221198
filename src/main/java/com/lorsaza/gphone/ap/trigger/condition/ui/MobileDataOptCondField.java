/*
 * Backs an on/off condition field with the enabled flag of a mobile-data condition, which the base
 * class reads through getValue and writes through setValue.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import unnamed.MobileDataOptCond;

public final class MobileDataOptCondField extends BaseOnOffCondField {

	public MobileDataOptCondField(Context ctx, View v) {
		super(ctx, v);
	}

	@Override
	protected void setValue(boolean value) {
		((MobileDataOptCond) condition).enabled = value;
	}

	@Override
	protected boolean getValue() {
		return ((MobileDataOptCond) condition).enabled;
	}
}
