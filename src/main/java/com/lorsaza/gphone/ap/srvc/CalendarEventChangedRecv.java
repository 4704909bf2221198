package com.lorsaza.gphone.ap.srvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the calendar provider's change (PROVIDER_CHANGED on com.android.calendar) on to SysRecv
 * as its CalendarProviderChange event, which checks the rules that watch it.
 * RuleManager.applySettings switches it on and off as the rules need it.
 */
public final class CalendarEventChangedRecv extends BroadcastReceiver {

	/** The receiver registered at run time where manifest receivers can't be used; null when none. */
	public static CalendarEventChangedRecv instance;

	@Override
	public void onReceive(Context context, Intent intent) {
		SysRecv.handleReceive(this, context, new Intent("com.lorsaza.gphone.ap.srvc.CalendarProviderChange"));
	}
}
