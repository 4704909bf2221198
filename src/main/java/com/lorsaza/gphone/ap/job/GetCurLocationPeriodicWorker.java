/*
 * Worker that asks for the device's current place, either directly through
 * BgPlaySrvc.AwarenessHelper or by posting an intent to BgPlaySrvc. The work's tags pick the mode.
 * "GetCurLocationPeriodicWorker" runs only when setting09 is set or collectItems() reports true,
 * "GetCurLocationPeriodicWorker_Now" always runs, and any other tag set does nothing. Without
 * location permission no request is made, and the worker reports success on every path.
 */
package com.lorsaza.gphone.ap.job;

import android.content.Context;
import android.content.Intent;

import androidx.work.WorkerParameters;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgPlaySrvc;
import com.lorsaza.gphone.ap.srvc.SysRecv;
import com.lorsaza.gphone.base.work.RandomProvider;
import com.lorsaza.gphone.base.work.blBaseCoroutineWorker;

import java.util.Set;

import kotlin.coroutines.Continuation;
import unnamed.ProcessUtils;

public final class GetCurLocationPeriodicWorker extends blBaseCoroutineWorker {

	public GetCurLocationPeriodicWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@Override
	public final Object runWork(Continuation<? super Result> $completion) {
		Context ctx = getApplicationContext();
		Set<String> tags = RandomProvider.toSet(getTags());
		boolean isBackgroundOperationNeeded = false;
		// The periodic tag runs only when a rule's condition or a profile's action needs the
		// location. The "_Now" tag always runs.
		if (tags.contains("GetCurLocationPeriodicWorker")) {
			// If both tags are present, this branch decides and the _Now tag is never consulted.
			boolean hasProfile = SysRecv.getOptions().setting09;
			if (hasProfile) {
				isBackgroundOperationNeeded = true;
			} else {
				if (CoreApp.collectItems().value) {
					isBackgroundOperationNeeded = true;
				}
			}
		} else if (tags.contains("GetCurLocationPeriodicWorker_Now")) {
			isBackgroundOperationNeeded = true;
		}

		if (isBackgroundOperationNeeded) {
			if (BgPlaySrvc.hasLocationPermission(ctx)) {
				// On the main thread the helper is skipped. When getInstance returns null, the
				// request also falls back to posting ACTION_UPDATE_LAST_PLACE_FENCE_LOCATION to
				// BgPlaySrvc.
				boolean needAsync = ProcessUtils.isMainThread();
				BgPlaySrvc.AwarenessHelper helper =
						needAsync ? null : BgPlaySrvc.AwarenessHelper.getInstance();
				if (helper != null) {
					BgPlaySrvc.AwarenessHelper.getCurrentPlace(helper, 0);
				} else {
					Intent service = new Intent(ctx, BgPlaySrvc.class);
					service.setAction(BgPlaySrvc.ACTION_UPDATE_LAST_PLACE_FENCE_LOCATION);
					BgPlaySrvc.postIntent(service);
				}
			}
		}
		// Success is returned whether or not a location request was made.
		return new Result.Success();
	}
}
