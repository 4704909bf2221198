/*
 * Activity task that enables the sunrise window's back callback only when its scheduler reports no
 * valid range. It leaves the callback unchanged if either the callback or the scheduler is null.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.app.Activity;

import unnamed.ActivityTask;

public final class SunriseBackPressHandler extends ActivityTask {
	public final EditSunriseWnd.Host owner;

	public SunriseBackPressHandler(EditSunriseWnd.Host owner, EditSunriseWnd wnd) {
		super(wnd);
		this.owner = owner;
	}

	@Override
	public void runOnActivity(Activity activity) {
		EditSunriseWnd wnd = owner.getOuter();
		if (null != wnd.backCallback) {
			if (null != wnd.scheduler) {
				wnd.backCallback.setEnabled(!wnd.scheduler.hasValidRange());
			}
		}
	}
}
