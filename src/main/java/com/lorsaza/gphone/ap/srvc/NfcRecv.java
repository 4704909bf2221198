package com.lorsaza.gphone.ap.srvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the NFC adapter's state change on to SysRecv as its NfcOptionChanged event,
 * which checks the rules that watch it.
 * RuleManager.applySettings switches it on and off as the rules need it.
 */
public final class NfcRecv extends BroadcastReceiver {

	/** The receiver registered at run time where manifest receivers can't be used; null when none. */
	public static NfcRecv instance;

	@Override
	public void onReceive(Context context, Intent intent) {
		SysRecv.handleReceive(this, context, new Intent("com.lorsaza.gphone.ap.srvc.NfcOptionChanged"));
	}
}
