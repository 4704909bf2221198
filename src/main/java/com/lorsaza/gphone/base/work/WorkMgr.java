package com.lorsaza.gphone.base.work;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

/**
 * The app's WorkManager, initialized with the default configuration on first use (as
 * WorkManagerHelper.getOrInitWorkManagerImpl does).
 */
@SuppressLint("RestrictedApi")
public final class WorkMgr {
	private WorkMgr() {
	}

	public static synchronized WorkManagerImpl get(Context context) {
		WorkManagerImpl impl = WorkManagerImpl.getInstance();
		if (null == impl) {
			try {
				impl = WorkManagerImpl.getInstance(context);
			} catch (IllegalStateException e) {
				// Not initialized yet, and the app provides no configuration.
				WorkManagerImpl.initialize(context, new Configuration.Builder().build());
				impl = WorkManagerImpl.getInstance(context);
			}
		}
		return impl;
	}
}
