/*
 * Condition field with nothing to configure: clicking does nothing, so the row only shows the icon
 * and summary set by bind.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.ap.field.BaseField;

public class DeviceRebootedCondField extends BaseCondField {

	public DeviceRebootedCondField(Context context, View layout) {
		super(context, layout);
	}

	@Override
	public final void onFieldClick(BaseField field) {
		// ignored
	}
}
