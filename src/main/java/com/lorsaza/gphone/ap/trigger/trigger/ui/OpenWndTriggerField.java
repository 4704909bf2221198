/*
 * Trigger row for the open-window trigger that relies entirely on BaseTriggerField.
 */
package com.lorsaza.gphone.ap.trigger.trigger.ui;

import android.content.Context;
import android.view.View;

public final class OpenWndTriggerField extends BaseTriggerField {

	public OpenWndTriggerField(Context ctx, View v) {
		super(ctx, v);
	}
}
