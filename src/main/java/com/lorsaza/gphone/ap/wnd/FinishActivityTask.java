/*
 * Closes an activity: runOnActivity finishes whatever activity the ActivityTask base hands it.
 */
package com.lorsaza.gphone.ap.wnd;

import android.app.Activity;

import unnamed.ActivityTask;

public final class FinishActivityTask extends ActivityTask {
	public FinishActivityTask(Activity ctx) {
		super(ctx);
	}

	@Override
	public void runOnActivity(Activity ctx) {
		ctx.finish();
	}
}
