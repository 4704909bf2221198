/*
 * Handles background awareness alarms. For an AwarenessAlarm intent it may keep the CPU awake. It
 * then refreshes the current activity or place, depending on which request type the _id extra
 * names, and logs the last known location for geofence requests. Finally it re-sends the intent's
 * extras as a local broadcast to SysRecv. PlaceAlarm intents and intents without an action are
 * ignored.
 */
package com.lorsaza.gphone.ap.srvc;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Locale;

import unnamed.AppHelpers;
import unnamed.BaseApp;
import unnamed.BaseIntentService;
import unnamed.CpuWakeLock;
import unnamed.GeofenceRequest;
import unnamed.AppLog;
import unnamed.PlaceFenceType;
import unnamed.TypeMatcher;

public final class BgFenceSrvc extends BaseIntentService {
    public BgFenceSrvc() {
        super("BgFenceSrvc");
    }
    /**
     * Created lazily, the first time an alarm arrives with the screen off, and reused by later
     * intents; it is released at the end of each AwarenessAlarm call once it exists.
     */
    public CpuWakeLock fenceTimer;

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("com.lorsaza.gphone.ap.srvc.PlaceAlarm")) {
            return;
        }
        if (action.equals("com.lorsaza.gphone.ap.srvc.AwarenessAlarm")) {
            String reqId = intent.getStringExtra("_id");
            if (!AppHelpers.isScreenInteractive()) {
                if (null == fenceTimer) {
                    // keep the CPU awake while the screen is off
                    fenceTimer = new CpuWakeLock(5 * 3 * 1000, "BgFenceSrvc");
                }
                fenceTimer.acquire();
            }

            String loc = null;
            String act = null;
            // The do-while(false) lets each failed check break straight to the broadcast, so the
            // broadcast and the wake-lock release run whatever the request type or permission
            // state.
            do {
                if (TypeMatcher.matchesType(PlaceFenceType.class, reqId)) {
                    if (!BgPlaySrvc.hasActivityPermission((CoreApp) BaseApp.getInstance())) {
                        break;
                    }
                    // The current activity is queried only when the stored activity type is stale.
                    if (!BgPlaySrvc.AwarenessHelper.canUpdateActivity()) {
                        break;
                    }
                    BgPlaySrvc.AwarenessHelper helper = BgPlaySrvc.AwarenessHelper.getInstance();
                    if (null == helper) {
                        break;
                    }
                    BgPlaySrvc.AwarenessHelper.getCurrentActivity(helper, 0);
                    // A place-fence id ends handling here, so the geofence branch is only tried
                    // for ids that did not match PlaceFenceType.
                    break;
                }
                if (TypeMatcher.matchesType(GeofenceRequest.class, reqId)) {
                    if (!BgPlaySrvc.hasLocationPermission(this)) {
                        break;
                    }
                    // a request in state 0 updated less than 5 seconds ago keeps its cached result
                    boolean refresh = reqId == null
                            || BgPlaySrvc.getAwarenessRequestState(this, reqId) != 0
                            || System.currentTimeMillis() >= BgPlaySrvc.getLastUpdateTime(this) + 5000L;
                    // Example: state 0 with the last update 3000 ms ago gives refresh false and
                    // the " (cached)" suffix, while 5000 ms or more triggers a new place query. A
                    // missing helper also falls back to the cached label.
                    BgPlaySrvc.AwarenessHelper helper;
                    if (refresh && (helper = BgPlaySrvc.AwarenessHelper.getInstance()) != null) {
                        BgPlaySrvc.AwarenessHelper.getCurrentPlace(helper, 0);
                        act = "";
                    } else {
                        act = " (cached)";
                    }
                    Location location = BgPlaySrvc.loadLastLocation(this);
                    if (null != location) {
                        // Locale.US keeps the decimal separator a dot; coordinates get six
                        // decimals, accuracy whole metres, and the entry carries the location's
                        // own time.
                        loc = String.format(Locale.US, "move to %.6f,%.6f±%.0fm %s%s",
                                location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getProvider(), act);
                        AppLog.logTimed(this, loc, location.getTime());
                    } else {
                        AppLog.logInfo(this, "no location for place fence transition");
                    }
                }
            } while (false);

            try {
                Intent awareness = new Intent(this, SysRecv.class);
                awareness.setAction("com.lorsaza.gphone.ap.srvc.AwarenessAlarm");
                // replaceExtras copies all extras, including _id, so SysRecv sees the same request
                // id; send failures are reported rather than thrown.
                awareness.replaceExtras(intent);
                LocalBroadcastManager.getInstance(this).sendBroadcast(awareness);
            } catch (Exception x) {
                BaseApp.reportException("com.lorsaza.gphone.ap.srvc.AwarenessAlarm", x);
            }
            if (null != fenceTimer) {
                fenceTimer.release();
            }
        }
    }
}
