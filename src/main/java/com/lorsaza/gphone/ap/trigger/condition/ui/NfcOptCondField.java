/*
 * Backs an on/off condition field with the enabled flag of an NFC condition, read through getValue
 * and written through setValue.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import unnamed.NfcOptCond;

public class NfcOptCondField extends BaseOnOffCondField {

	public NfcOptCondField(Context ctx, View v) {
		super(ctx, v);
	}

	@Override
	protected void setValue(boolean value) {
		((NfcOptCond) condition).enabled = value;
	}

	@Override
	protected boolean getValue() {
		return ((NfcOptCond) condition).enabled;
	}
}
