package com.lorsaza.gphone.ap.srvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a change of the app in front on to SysRecv as its TopAppChanged event,
 * which checks the rules that watch it.
 * RuleManager.applySettings switches it on and off as the rules need it.
 */
public final class TopAppChangedRecv extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SysRecv.handleReceive(this, context, new Intent("com.lorsaza.gphone.ap.srvc.TopAppChanged"));
	}
}
