package com.lorsaza.gphone.ap.srvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the phone's call state change (PHONE_STATE) on to SysRecv as its CallStateChanged event,
 * which checks the rules that watch it.
 * RuleManager.applySettings switches it on and off as the rules need it.
 */
public final class PhoneCallRecv extends BroadcastReceiver {

	/** The receiver registered at run time where manifest receivers can't be used; null when none. */
	public static PhoneCallRecv instance;

	@Override
	public void onReceive(Context context, Intent intent) {
		SysRecv.handleReceive(this, context, new Intent("com.lorsaza.gphone.ap.srvc.CallStateChanged"));
	}
}
