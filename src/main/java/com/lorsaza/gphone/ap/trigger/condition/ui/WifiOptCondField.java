/*
 * Backs an on/off condition field with the enabled flag of a Wi-Fi condition, read through
 * getValue and written through setValue.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import unnamed.WifiOptCond;

public final class WifiOptCondField extends BaseOnOffCondField {

	public WifiOptCondField(Context ctx, View v) {
		super(ctx, v);
	}

	@Override
	protected void setValue(boolean value) {
		((WifiOptCond) condition).enabled = value;
	}

	@Override
	protected boolean getValue() {
		return ((WifiOptCond) condition).enabled;
	}
}
