/*
 * Condition field for the open-window condition that adds nothing to BaseCondField beyond its
 * constructor.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.view.View;

public final class OpenWndCondField extends BaseCondField {

	public OpenWndCondField(Context ctx, View v) {
		super(ctx, v);
	}
}
