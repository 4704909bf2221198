/*
 * Broadcast receiver that reacts only to one specific command action carrying the extra c equal to
 * 1. It then kills the process whose id is in the pid extra and exits the current runtime.
 */
package com.jakewharton.processphoenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class blProcessPhoenixReceiver extends BroadcastReceiver {
	public static final int INIT_MARKER;

	static {
		INIT_MARKER = 0;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (context != null && "com.lorsaza.gphone.base.processphoenix.ActionCmd".equals(intent.getAction())) {
				if (intent.getIntExtra("c", 0) == 1) {
					int pid = intent.getIntExtra("pid", 0);
					// A pid of 0, which is also the default when the extra is absent, skips both
					// steps.
					if (pid != 0) {
						try {
							android.os.Process.killProcess(pid);
						} catch (Throwable ignored) {
						}
						// Exit runs only after the kill attempt, and each step catches Throwable,
						// so a failure in either does not escape onReceive.
						try {
							Runtime.getRuntime().exit(0);
						} catch (Throwable ignored2) {
						}
					}
				}
			}
		}
	}
}
