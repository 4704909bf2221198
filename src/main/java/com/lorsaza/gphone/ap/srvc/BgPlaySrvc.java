/*
 * Runs fence and activity work on a background thread. Callers post intents through postIntent to
 * a single handler thread, or the service receives them, and handleAction sends each action to
 * AwarenessHelper. AwarenessHelper wraps the awareness fence and snapshot clients and makes each
 * asynchronous call blocking: it waits up to a minute on a private lock that the completion
 * callback notifies. A shared counted wake lock is held around each call and released by the
 * callback or by the error path. Request states, the last activity type and the last location live
 * in one JSON preference store, guarded by the class monitor.
 */
package com.lorsaza.gphone.ap.srvc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.os.MessageCompat;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.SnapshotClient;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import unnamed.ActionLog;
import unnamed.AdUnitIds;
import unnamed.AppHelpers;
import unnamed.BaseApp;
import unnamed.BaseIntentService;
import unnamed.CacheRegistry;
import unnamed.CountedWakeLock;
import unnamed.CoroutineContexts;
import unnamed.CallInBackgroundCoroutine;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceUtils;
import unnamed.GeofenceRequest;
import unnamed.JsonPrefs;
import unnamed.LocationModeHelper;
import unnamed.LocationUtil;
import unnamed.PermissionUtils;
import unnamed.PlaceFenceType;
import unnamed.PlaceManager;
import unnamed.StringUtils;
import unnamed.TaskRunner;
import unnamed.TypeMatcher;

/**
 * Background service that registers and removes awareness fences and keeps
 * the last known location, activity type and request states in preferences.
 */
public final class BgPlaySrvc extends BaseIntentService {

	/**
	 * Counted wake lock shared by every background operation, created lazily by startWatchdog.
	 * Each startWatchdog call must be matched by one stopWatchdog call.
	 */
	public static CountedWakeLock watchdog;

	public static final String ACTION_ADD_GEOFENCES;

	public static final String ACTION_REMOVE_GEOFENCES;

	public static final String ACTION_UPDATE_LAST_GEOFENCE_LOCATION;

	public static final String ACTION_ADD_AWARENESS_FENCES;

	public static final String ACTION_REMOVE_AWARENESS_FENCES;

	public static final String ACTION_UPDATE_LAST_ACTIVITY_TYPE;

	public static final String ACTION_UPDATE_LAST_PLACE_FENCE_LOCATION;

	/**
	 * Helper used by the service's own intent path. It is fetched lazily in onHandleIntent and
	 * dropped in onDestroy.
	 */
	public AwarenessHelper awareness;

	static {
		// Each action string is the fully qualified class name plus a suffix, so it stays specific
		// to this service.
		final String name = BgPlaySrvc.class.getName();
		ACTION_ADD_GEOFENCES = StringUtils.concat(name, ".AddGeofencesAction");
		ACTION_REMOVE_GEOFENCES = StringUtils.concat(name, ".RemoveGeofencesAction");
		ACTION_UPDATE_LAST_GEOFENCE_LOCATION = StringUtils.concat(name, ".UpdateLastGeofenceLocationAction");
		ACTION_ADD_AWARENESS_FENCES = StringUtils.concat(name, ".AddAwarenessFencesAction");
		ACTION_REMOVE_AWARENESS_FENCES = StringUtils.concat(name, ".RemoveAwarenessFencesAction");
		ACTION_UPDATE_LAST_ACTIVITY_TYPE = StringUtils.concat(name, ".UpdateLastActivityTypeAction");
		ACTION_UPDATE_LAST_PLACE_FENCE_LOCATION = StringUtils.concat(name, ".UpdateLastPlaceFenceLocationAction");
	}

	public BgPlaySrvc() {
		super("BgPlaySrvc");
	}

	/**
	 * Removes the stored entry under the lge_rqi prefix for each id, applying all removals in one
	 * edit under the class monitor.
	 */
	public static void deleteGeofenceRequests(CoreApp app, ArrayList<String> ids) {
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(app);
			final JsonPrefs.Editor edit = prefs.new Editor();
			final StringBuilder buff = new StringBuilder();

			for (String id : ids) {
				// The builder is reused, so it is cleared before each key is built.
				buff.setLength(0);
				buff.append(LRQST_PRFX);
				buff.append(id);
				edit.remove(buff.toString());
			}
			edit.apply();
		}
	}

	@Override
	public final void onCreate() {
		initService();
	}

	@Override
	public final void onDestroy() {
		if (null != awareness) {
			awareness = null;
		}
		super.onDestroy();
	}

	/**
	 * Null intents are ignored. Otherwise the wake lock is held for the whole dispatch, and
	 * nothing is dispatched when the helper cannot be created.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		if (null == intent) {
			return;
		}

		startWatchdog();

		if (null == awareness) {
			awareness = AwarenessHelper.getInstance();
		}

		final AwarenessHelper helper = awareness;
		if (null != helper) {
			handleAction(this, intent, helper);
		}

		stopWatchdog();
	}

	/**
	 * Synchronized so that concurrent callers create only one lock. Every call here must be paired
	 * with a stopWatchdog call.
	 */
	public static synchronized void startWatchdog() {
		if (null == watchdog) {
			watchdog = new CountedWakeLock(60000L, "BgPlaySrvc");
		}
		watchdog.acquire();
	}

	/**
	 * Reads the field once so the null check and the release use the same instance. Does nothing
	 * before the first startWatchdog.
	 */
	public static void stopWatchdog() {
		final CountedWakeLock lock = watchdog;
		if (null != lock) {
			lock.release();
		}
	}

	/**
	 * Returns false for an empty action, for ACTION_ADD_GEOFENCES, for
	 * ACTION_UPDATE_LAST_GEOFENCE_LOCATION and for any unknown action. Returns true once a handled
	 * action has run. The work runs on the calling thread, which blocks while the helper waits for
	 * callbacks.
	 */
	public static boolean handleAction(Context context, Intent intent, AwarenessHelper helper) {
		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return false;
		}
		if (ACTION_ADD_GEOFENCES.equals(action)) {
			return false;
		}
		if (ACTION_REMOVE_GEOFENCES.equals(action)) {
			synchronized (helper) {
				// A missing list and an empty list are treated the same and skip all work.
				ArrayList<String> ids = intent.getStringArrayListExtra("gfrid");
				if (null == ids || ids.size() == 0) {
					ids = null;
				}
				if (null != ids) {
					deleteGeofenceRequests((CoreApp) BaseApp.getInstance(), ids);
					helper.waitIdle();
					try {
						throw null;
					} catch (final Exception e) {
						LocationUtil.logError(e, "del p-alarm #" + ids, true, true);
					}
				}
			}
		} else {
			if (ACTION_UPDATE_LAST_GEOFENCE_LOCATION.equals(action)) {
				return false;
			}
			if (ACTION_ADD_AWARENESS_FENCES.equals(action)) {
				AwarenessHelper.addFences(helper, intent);
			} else if (ACTION_REMOVE_AWARENESS_FENCES.equals(action)) {
				AwarenessHelper.removeFences(helper, intent);
			} else {
				// The activity branch runs only when the 5-second throttle in canUpdateActivity
				// allows it; the place-fence branch has no throttle.
				if (!ACTION_UPDATE_LAST_ACTIVITY_TYPE.equals(action)) {
					if (ACTION_UPDATE_LAST_PLACE_FENCE_LOCATION.equals(action)) {
						AwarenessHelper.getCurrentPlace(helper, 0);
						return true;
					}
					return false;
				}
				if (AwarenessHelper.canUpdateActivity()) {
					AwarenessHelper.getCurrentActivity(helper, 0);
				}
			}
		}
		return true;
	}

	/**
	 * Every preference helper in this class reads and writes this one cached store, named
	 * bg_play_srvc.
	 */
	public static JsonPrefs getPrefs(Context context) {
		return CacheRegistry.getOrCreate(context, "jpref", "bg_play_srvc");
	}

	/**
	 * Process-wide wrapper around the fence and snapshot clients. Most of its operations lock on
	 * the instance, so fence updates, queries and snapshot reads run one at a time. Each one
	 * blocks its thread until the callback fires or a minute passes.
	 */
	public static final class AwarenessHelper {

		/**
		 * Set once and kept even when client setup fails.
		 */
		public static volatile AwarenessHelper instance;
		public FenceClient fenceClient;
		public SnapshotClient snapshotClient;
		/**
		 * Result of initClients; false makes getInstance return null.
		 */
		public boolean ready;

		/**
		 * Creates the instance and its clients on the first call, under the class lock. A failed
		 * setup is not attempted again: the stored instance keeps ready false, and every later
		 * call returns null.
		 */
		public static AwarenessHelper getInstance() {
			synchronized (AwarenessHelper.class) {
				if (null == instance) {
					instance = new AwarenessHelper();
					instance.ready = instance.initClients();
				}
				if (!instance.ready) {
					return null;
				}

				return instance;
			}
		}

		/**
		 * Schedules one delayed retry for the first attempt when the API reports
		 * an internal error (8) or is not connected (17).
		 */
		public static boolean retryOnApiError(int attempt, Exception e, TaskRunner.SimpleTaskListener listener) {
			// Only attempt 0 is retried, so a retry that fails again falls through. An
			// ExecutionException is unwrapped to its cause before the status check. Example:
			// attempt 0 with an ApiException of status 17 launches the retry and returns true; the
			// same error at attempt 1 returns false.
			if (attempt == 0) {
				final ApiException apiException;
				if (e instanceof ExecutionException) {
					final Throwable cause = e.getCause();
					if (cause instanceof ApiException) {
						apiException = (ApiException) cause;
					} else {
						apiException = null;
					}
				} else if (e instanceof ApiException) {
					apiException = (ApiException) e;
				} else {
					apiException = null;
				}
				if (null != apiException) {
					final int statusCode = apiException.getStatusCode();
					if (statusCode == 8 || statusCode == 17) {
						final CallInBackgroundCoroutine retry = new CallInBackgroundCoroutine(3000L, listener, null);
						DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.mainContext, null, retry, 2);
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * With remove_all set, every stored request state key is cleared and all fences the client
		 * reports are removed. Otherwise only the ids in gfrid are cleared and removed. The query
		 * and the removal take the same instance lock again inside this block, which Java monitors
		 * allow.
		 */
		public static void removeFences(AwarenessHelper helper, Intent intent) {
			synchronized (helper) {
				final CoreApp app = (CoreApp) BaseApp.getInstance();
				final boolean removeAll = intent.getBooleanExtra("remove_all", false);
				ArrayList<String> ids = null;
				if (removeAll) {
					BgPlaySrvc.clearRequestKeys(app);
					// A null map means the query failed or timed out, and then nothing is removed.
					final FenceStateMap states = helper.queryFenceStates(null);
					if (null != states) {
						final Set<String> keys = states.getFenceKeys();
						// An empty key set is skipped, since removeFenceIds would return early
						// anyway.
						if (keys.size() > 0) {
							helper.removeFenceIds(keys);
						}
					}
				} else {
					final ArrayList<String> extraIds = intent.getStringArrayListExtra("gfrid");
					if (null != extraIds && extraIds.size() != 0) {
						ids = extraIds;
					}
					if (null != ids) {
						// Deletes the stored state and time keys for these ids before the removal
						// request is sent.
						BgPlaySrvc.saveFenceRequests(app, ids);
						helper.removeFenceIds(ids);
					}
				}
			}
		}

		/**
		 * Resets the stored states of all given ids to 0 before building the request, even for ids
		 * that yield no fence. Ids that are null, or that TypeMatcher.fromId cannot parse, are
		 * skipped. Nothing is sent when no fence remains.
		 */
		public static void addFences(AwarenessHelper helper, Intent intent) {
			synchronized (helper) {
				ArrayList<String> ids = intent.getStringArrayListExtra("gfrid");
				if (null == ids || ids.size() == 0) {
					ids = null;
				}
				if (null != ids) {
					final CoreApp app = (CoreApp) BaseApp.getInstance();
					BgPlaySrvc.saveAwarenessRequests(app, ids);
					final ArrayList<TypeMatcher> alarms = new ArrayList<>(ids.size());
					for (String id : ids) {
						if (null == id) {
							continue;
						}
						final TypeMatcher alarm = TypeMatcher.fromId(id);
						if (null != alarm) {
							alarms.add(alarm);
						}
					}
					if (alarms.size() != 0) {
						final FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();
						for (TypeMatcher alarm : alarms) {
							final String fenceKey = alarm.getKey();
							final Intent alarmIntent = new Intent(app, BgFenceSrvc.class);
							alarmIntent.setAction("com.lorsaza.gphone.ap.srvc.AwarenessAlarm");
							alarmIntent.putExtra("_id", fenceKey);
							// Setting the data to the intent's own URI, which includes the fence
							// key extra, makes each fence's PendingIntent distinct. With the same
							// request code 0 and no data, PendingIntent.getService would match one
							// existing intent for every key, and FLAG_UPDATE_CURRENT would
							// overwrite its extra.
							alarmIntent.setData(Uri.parse(alarmIntent.toUri(Intent.URI_INTENT_SCHEME)));
							// FLAG_UPDATE_CURRENT | FLAG_MUTABLE, or FLAG_UPDATE_CURRENT only
							final PendingIntent pendingIntent = PendingIntent.getService(app, 0, alarmIntent,
									DeviceInfoUtils.isAndroid12OrNewer() ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
							final AwarenessFence fence = alarm.toFence();
							builder.addFence(fenceKey, fence, pendingIntent);
						}
						// All fences go into one update request, sent as attempt 0 so one
						// API-error retry is allowed.
						helper.addFence(app, ids, builder.build(), 0);
					}
				}
			}
		}

		/**
		 * Builds both clients. Any throwable is logged and reported as false.
		 */
		public final boolean initClients() {
			final CoreApp app = (CoreApp) BaseApp.getInstance();
			try {
				fenceClient = Awareness.getFenceClient(app);
				snapshotClient = Awareness.getSnapshotClient(app);

				LocationServices.getFusedLocationProviderClient(app);
				return true;
			} catch (final Throwable th) {
				LocationUtil.logError(th, "failed to init gms clients", true, true);
				return false;
			}
		}

		public final synchronized void waitIdle() {
		}

		/**
		 * Sends the request and blocks up to 60 s until AddFenceListener wakes the lock. The
		 * watchdog hold taken here is released by the listener, by AddFenceRetry.onFinish on a
		 * retry, or in the catch block when sending throws.
		 */
		public final void addFence(Context context, ArrayList<String> ids, FenceUpdateRequest req, int attempt) {
			try {
				startWatchdog();

				final Object lock = new Object();
				fenceClient.updateFences(req) //
						.addOnCompleteListener(new AddFenceListener(this, ids, context, attempt, req, lock));

				synchronized (lock) {
					try {
						// An interrupt ends the wait early and is not rethrown.
						lock.wait(60000L); // wait up to 1 min for the callback
					} catch (final InterruptedException e) {
					}
				}
			} catch (final Exception e) {
				stopWatchdog();
				ActionLog.log(context, R.string.log_add_place_err, ids);
				LocationUtil.logError(e, "add aw-alarm #" + ids, true, true);
			}
		}

		/**
		 * An empty collection returns before any watchdog hold or request is taken. Otherwise all
		 * ids are removed in one request, and the thread waits up to 60 s for DelFenceListener.
		 */
		public final void removeFenceIds(Collection<String> ids) {
			synchronized (this) {
				if (ids.size() == 0) {
					return;
				}
				final CoreApp app = (CoreApp) BaseApp.getInstance();

				final FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();
				for (String id : ids) {
					builder.removeFence(id);
				}

				try {
					startWatchdog();

					final Object lock = new Object();
					final FenceUpdateRequest request = builder.build();
					fenceClient.updateFences(request) //
							.addOnCompleteListener(new DelFenceListener(app, ids, lock));

					synchronized (lock) {
						try {
							lock.wait(60000L); // wait up to 1 min for the callback
						} catch (final InterruptedException e) {
						}
					}
				} catch (Exception e) {
					stopWatchdog();
					LocationUtil.logError(e, "del aw-alarm #" + ids, true, true);
				}
			}
		}

		/**
		 * Returns false when the last activity type was saved less than 5 seconds ago.
		 */
		public static boolean canUpdateActivity() {
			final CoreApp app = (CoreApp) BaseApp.getInstance();
			final boolean canUpdate;
			// Example: with an activity saved at 10000 ms and the clock at 13000 ms, 13000 <
			// 15000, so there is no update; at 15000 or later the update proceeds. A missing stamp
			// reads as 0, which lets the update run.
			if (System.currentTimeMillis() < getActivityTime(app) + 5000L) {
				getActivityType(app);
				canUpdate = false;
			} else {
				canUpdate = true;
			}
			return canUpdate;
		}

		/**
		 * Get current activity and save it to a preference
		 */
		public static void getCurrentActivity(AwarenessHelper helper, int attempt) {
			synchronized (helper) {
				final CoreApp app = (CoreApp) BaseApp.getInstance();

				final long curTime = System.currentTimeMillis();
				// The same 5-second check is repeated here under the helper lock, because the
				// saved time can change after a caller's earlier check.
				if (curTime < getActivityTime(app) + 5000L) {
					getActivityType(app);
				} else {
					try {
						startWatchdog();

						final Object lock = new Object();
						// The request time and the attempt go to CurActivityCallback, and the
						// thread then waits up to 60 s for it to notify the lock.
						helper.snapshotClient.getDetectedActivity() //
								.addOnCompleteListener(new CurActivityCallback(helper, curTime, attempt, lock));
						synchronized (lock) {
							try {
								lock.wait(60000L); // wait up to 1 min for the callback
							} catch (final InterruptedException e) {
							}
						}
					} catch (final Exception e) {
						stopWatchdog();
						LocationUtil.logError(e, "get cur activity", true, true);
					}
				}
			}
		}

		/**
		 * Fetches the current location from the snapshot client, with no throttle, and blocks up
		 * to 60 s for CurPlaceFenceCallback.
		 */
		public static void getCurrentPlace(AwarenessHelper helper, int attempt) {
			synchronized (helper) {
				try {
					startWatchdog();

					final Object lock = new Object();
					helper.snapshotClient.getLocation() //
							.addOnCompleteListener(new CurPlaceFenceCallback(helper, attempt, lock));
					synchronized (lock) {
						try {
							lock.wait(60000L); // wait up to 1 min for the callback
						} catch (final InterruptedException e) {
						}
					}
				} catch (final Exception e) {
					stopWatchdog();
					LocationUtil.logError(e, "get cur place fence location", true, true);
				}
			}
		}

		/**
		 * @param ids null to get state of all fences
		 */
		public final FenceStateMap queryFenceStates(ArrayList<String> ids) {
			synchronized (this) {
				final CoreApp app = (CoreApp) BaseApp.getInstance();

				// The one-element array lets the callback hand back its result. It stays null on
				// failure, on timeout or when an error is thrown, and that null is returned.
				final FenceStateMap[] state = new FenceStateMap[1];
				try {
					startWatchdog();

					final Object lock = new Object();
					final FenceQueryRequest req;
					// A null or empty list queries all fences.
					if (AppHelpers.isNullOrEmpty(ids)) {
						req = FenceQueryRequest.all();
					} else {
						req = FenceQueryRequest.forFences(ids);
					}
					fenceClient.queryFences(req) //
							.addOnCompleteListener(new FenceStatesCallback(state, app, lock));

					synchronized (lock) {
						try {
							lock.wait(60000L); // wait up to 1 min for the callback
						} catch (final InterruptedException e) {
						}
					}
				} catch (final Exception e) {
					stopWatchdog();
					LocationUtil.logError(e, "get states of aw-alarms", true, true);
				}
				return state[0];
			}
		}
	}

	/**
	 * Lazily created handler on a dedicated thread that runs posted actions one at a time. It
	 * keeps its own helper reference, which a delayed MSG_DELETE drops when no action has been
	 * posted for ten seconds.
	 */
	public static final class BgHandler extends Handler {

		public static volatile BgHandler instance;
		public AwarenessHelper helper;

		public static BgHandler getInstance() {
			// Double-checked locking; the volatile field makes the published handler visible to
			// other threads.
			if (null == instance) {
				synchronized (BgHandler.class) {
					if (null == instance) {
						final HandlerThread thread = new HandlerThread("BgPlaySrvcHandler");
						thread.start();
						instance = new BgHandler(thread.getLooper());
					}
				}
			}
			return instance;
		}

		@Override
		public final void handleMessage(Message message) {
			// MSG_DELETE clears only this handler's reference. AwarenessHelper.instance stays set,
			// so the next action gets the same helper back.
			if (message.what == MSG_DELETE) {
				if (null != helper) {
					helper = null;
				}
			} else {
				final CoreApp app = (CoreApp) BaseApp.getInstance();
				// Uses the same wake lock bracket as onHandleIntent, and the intent carried in obj
				// is dispatched through handleAction.
				startWatchdog();
				if (null == helper) {
					helper = AwarenessHelper.getInstance();
				}
				final AwarenessHelper current = helper;
				if (null != current) {
					handleAction(app, (Intent) message.obj, current);
				}
				stopWatchdog();
			}
		}

		public BgHandler(Looper looper) {
			super(looper);
		}
	}

	/**
	 * MSG_DELETE must differ from MSG_ACTION, because postIntent removes pending messages by this
	 * code.
	 */
	private static final int MSG_DELETE = 1;

	private static final int MSG_ACTION = 100;

	/**
	 * Returns 4 when no type has been saved. The int and long getters used here take the default
	 * first and the key second.
	 */
	public static synchronized int getActivityType(BaseApp app) {
		final JsonPrefs prefs = getPrefs(app);
		return prefs.getInt(4, LACT_ACTY_TYPE);
	}

	/**
	 * Needs location enabled and, on Android 10 or newer, the ACTIVITY_RECOGNITION permission;
	 * older versions need only the first.
	 */
	public static boolean hasActivityPermission(Context context) {
		if (!LocationUtil.isLocationEnabled(context)) {
			return false;
		}
		return !DeviceInfoUtils.isAndroid10OrNewer()
				|| PermissionUtils.isPermissionGranted(context, "android.permission.ACTIVITY_RECOGNITION");
	}

	/**
	 * Does nothing without permission or when PrefWnd.isRuleEnabled is false. Otherwise it queues
	 * the activity action on the background handler.
	 */
	public static void requestActivityUpdate(Context context) {
		if (!hasActivityPermission(context)) {
			return;
		}

		if (!PrefWnd.isRuleEnabled(context)) {
			return;
		}

		final Intent intent = new Intent(context, BgPlaySrvc.class);
		intent.setAction(BgPlaySrvc.ACTION_UPDATE_LAST_ACTIVITY_TYPE);
		postIntent(intent);
	}

	/**
	 * Type and stamp are written in one edit, so canUpdateActivity's 5-second window is measured
	 * from this save.
	 */
	public static void saveActivityType(int activityType, long currentTimeMillis, CoreApp app) {
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(app);
			final JsonPrefs.Editor edit = prefs.new Editor();

			edit.putInt(activityType, LACT_ACTY_TYPE);
			edit.putLong(currentTimeMillis, LACT_STAMP);

			edit.apply();
		}
	}

	/**
	 * For each id, deletes both request state keys and the time key in one edit. Later reads then
	 * return the default 0.
	 */
	public static void saveFenceRequests(CoreApp app, ArrayList<String> ids) {
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(app);
			final JsonPrefs.Editor edit = prefs.new Editor();
			final StringBuilder buff = new StringBuilder();

			for (String id : ids) {
				edit.remove(buildRequestKey(buff, id, false));
				edit.remove(buildRequestKey(buff, id, true));
				edit.remove(getActivityTimeKey(id, buff));
			}
			edit.apply();
		}
	}

	private static final String LPLR_ESTD = "lpl_est";
	private static final String LPLR_LATI = "lpf_lat";
	private static final String LPLR_LONG = "lpf_lng";
	private static final String LPLR_ACCU = "lpf_acu";
	private static final String LPLR_PRVD = "lpf_pro";
	private static final String LPLR_TIME = "lpf_tim";
	private static final String LPLR_ERTM = "lpf_ern";
	private static final String LPLR_UPTM = "lpf_upt";
	private static final String LACT_ACTY_TYPE = "laf_at";
	private static final String LACT_STAMP = "laf_tim";
	/**
	 * Prefix keys have an id appended with no separator.
	 */
	private static final String LRQST_PRFX = "lge_rqi";
	private static final String LACT_RQST_PRFX = "laf_rqi";
	/**
	 * laf_prqi does not start with laf_rqi, so clearRequestKeys tests both prefixes to catch both
	 * kinds of key.
	 */
	private static final String LPLR_RQST_PRFX = "laf_prqi";
	private static final String LACT_RQST_STAMP_PRFX = "laf_ut";

	/**
	 * Needs place support, fine location, background location on Android 10 or newer, and a
	 * location mode other than 0.
	 */
	public static boolean hasLocationPermission(Context context) {
		if (!PlaceManager.isSupported(context)) {
			return false;
		}
		if (!PermissionUtils.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")) {
			return false;
		}
		if (DeviceInfoUtils.isAndroid10OrNewer()) {
			if (!PermissionUtils.isPermissionGranted(context, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
				return false;
			}
		}
		return LocationModeHelper.getLocationMode(context) != 0;
	}

	/**
	 * Posts the add only when every fence kind found in ids has its permission. Place-fence ids
	 * need hasActivityPermission, geofence ids need hasLocationPermission, and a list with neither
	 * kind posts nothing. Example: ids holding only place fences, with activity permission
	 * granted, set isLocation, skip the geofence check and post.
	 */
	public static void startAddAwarenessFences(CoreApp app, //
			ArrayList<String> ids) {
		boolean isLocation = false;
		if (TypeMatcher.contains(ids, PlaceFenceType.class)) {
			if (!hasActivityPermission(app)) {
				return;
			}
			isLocation = true;
		}
		if (TypeMatcher.contains(ids, GeofenceRequest.class)) {
			if (!hasLocationPermission(app)) {
				return;
			}
		} else if (!isLocation) {
			return;
		}

		final Intent intent = new Intent(app, BgPlaySrvc.class);
		intent.setAction(ACTION_ADD_AWARENESS_FENCES);
		intent.putStringArrayListExtra("gfrid", ids);
		postIntent(intent);
	}

	/**
	 * Applies the same permission gate as startAddAwarenessFences, then queues the remove action.
	 */
	public static void startRemoveAwarenessFences(CoreApp app, ArrayList<String> ids) {
		boolean isLocation = false;
		if (TypeMatcher.contains(ids, PlaceFenceType.class)) {
			if (!hasActivityPermission(app)) {
				return;
			}
			isLocation = true;
		}
		if (TypeMatcher.contains(ids, GeofenceRequest.class)) {
			if (!hasLocationPermission(app)) {
				return;
			}
		} else if (!isLocation) {
			return;
		}

		final Intent intent = new Intent(app, BgPlaySrvc.class);
		intent.setAction(ACTION_REMOVE_AWARENESS_FENCES);
		intent.putStringArrayListExtra("gfrid", ids);
		postIntent(intent);
	}

	/**
	 * @return last location found, null if not available
	 */
	public static Location loadLastLocation(Context context) {
		// Returns null until saveLastLocation has set the established flag. Coordinates come back
		// from micro-degrees, e.g. 48123457 becomes 48.123457. Missing accuracy reads as
		// Float.MAX_VALUE and missing times read as 0.
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(context);
			final boolean established = prefs.getBoolean(LPLR_ESTD, false);
			Location loc = null;
			if (established) {
				final String provider = prefs.getString(LPLR_PRVD, "unknown");
				loc = new Location(provider);

				loc.setLatitude(prefs.getLong(0L, LPLR_LATI) / 1000000d);
				loc.setLongitude(prefs.getLong(0L, LPLR_LONG) / 1000000d);
				loc.setAccuracy((float) prefs.getDouble(LPLR_ACCU, Float.MAX_VALUE));

				loc.setTime(prefs.getLong(0L, LPLR_TIME));
				loc.setElapsedRealtimeNanos(prefs.getLong(0L, LPLR_ERTM));
			}
			return loc;
		}
	}

	/**
	 * Returns 0 until a location has been saved.
	 */
	public static long getLastUpdateTime(Context context) {
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(context);
			return prefs.getLong(0L, LPLR_UPTM);
		}
	}

	/**
	 * Returns 0 when no activity has been saved.
	 */
	public static long getActivityTime(BaseApp app) {
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(app);
			return prefs.getLong(0L, LACT_STAMP);
		}
	}

	/**
	 * Reuses the caller's builder, so the returned string must be taken before the builder is used
	 * again; e.g. id a1 gives laf_uta1.
	 */
	public static String getActivityTimeKey(String id, StringBuilder buff) {
		buff.setLength(0);
		buff.append(LACT_RQST_STAMP_PRFX);
		buff.append(id);
		return buff.toString();
	}

	/**
	 * Sets both state keys and the time key to 0 for each id, in one edit.
	 */
	public static void saveAwarenessRequests(CoreApp app, //
			ArrayList<String> reqIds) {
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(app);
			final JsonPrefs.Editor edit = prefs.new Editor();
			final StringBuilder buff = new StringBuilder();

			for (String id : reqIds) {
				edit.putInt(0, buildRequestKey(buff, id, false));
				edit.putInt(0, buildRequestKey(buff, id, true));
				edit.putLong(0L, getActivityTimeKey(id, buff));
			}
			edit.apply();
		}
	}

	/**
	 * true selects laf_rqi and false selects laf_prqi; e.g. id a1 with true gives laf_rqia1. The
	 * builder is cleared first and reused.
	 */
	public static String buildRequestKey(StringBuilder buff, String id, boolean isWifi) {
		buff.setLength(0);
		return StringUtils.appendTo(buff, isWifi ? LACT_RQST_PRFX : LPLR_RQST_PRFX, id);
	}

	/**
	 * 1 maps to F, 2 maps to T, and any other state, including the default 0, maps to X.
	 */
	public static String toFlagChar(int state) {
		return state == 1 ? "F" : (state == 2 ? "T" : "X");
	}

	/**
	 * Reads the laf_ut time for one id; 0 if absent.
	 */
	public static long getKeyedTime(BaseApp app, String id) {
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(app);
			return prefs.getLong(0L, getActivityTimeKey(id, new StringBuilder()));
		}
	}

	public static synchronized int getGeofenceRequestState(Context context, String id) {
		return getRequestState(context, id, false);
	}

	public static synchronized int getAwarenessRequestState(Context context, String id) {
		return getRequestState(context, id, true);
	}

	/**
	 * Locks the class monitor, as the writers do, and returns 0 for a missing key. false reads the
	 * laf_prqi key and true reads the laf_rqi key.
	 */
	public static synchronized int getRequestState(Context context, String id, boolean isWifi) {
		final JsonPrefs prefs = getPrefs(context);
		return prefs.getInt(0, buildRequestKey(new StringBuilder(), id, isWifi));
	}

	/**
	 * Removes every request state key of both prefixes and leaves the laf_ut time keys. Keys are
	 * iterated through an unmodifiable view while removals go to a separate editor, and apply runs
	 * only if some key matched.
	 */
	public static void clearRequestKeys(CoreApp app) {
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(app);
			if (prefs.size() > 0) {
				final JsonPrefs.Editor edit = prefs.new Editor();

				boolean needApply = false;
				for (Object entry : Collections.unmodifiableCollection(prefs.keySet())) {
					final String key = (String) entry;
					if (key.startsWith(LPLR_RQST_PRFX) || key.startsWith(LACT_RQST_PRFX)) {
						edit.remove(key);
						needApply = true;
					}
				}

				if (needApply) {
					edit.apply();
				}
			}
		}
	}

	/**
	 * Queues the intent on the handler thread at once and pushes the ten-second MSG_DELETE back:
	 * the pending one is removed, and a new one is sent after the action. Marking the message
	 * asynchronous lets it pass synchronization barriers on that looper.
	 */
	public static void postIntent(Intent intent) {
		synchronized (BgHandler.class) {
			final Handler handler = BgHandler.getInstance();
			handler.removeMessages(MSG_DELETE);
			final Message message = Message.obtain(handler, MSG_ACTION, intent);
			MessageCompat.setAsynchronous(message, true);
			handler.sendMessageDelayed(message, 0L);
			handler.sendEmptyMessageDelayed(MSG_DELETE, 10000L);
		}
	}

	/**
	 * Needs a non-null location. Sets the established flag that loadLastLocation requires.
	 */
	public static void saveLastLocation(CoreApp app, Location loc, long upTime) {
		synchronized (BgPlaySrvc.class) {
			final JsonPrefs prefs = getPrefs(app);
			final JsonPrefs.Editor edit = prefs.new Editor();

			edit.putBoolean(LPLR_ESTD, true);
			// stored as micro-degrees
			edit.putLong((long) (0.5f + 1000000f * loc.getLatitude()), LPLR_LATI);
			// Adding 0.5 before the cast rounds positive values to the nearest micro-degree, e.g.
			// 48.1234567 gives 48123456.7 + 0.5 and stores 48123457.
			edit.putLong((long) (0.5f + 1000000f * loc.getLongitude()), LPLR_LONG);
			// Accuracy falls back to Float.MAX_VALUE when the fix has none, the same fallback
			// loadLastLocation uses.
			edit.putAccumulator(loc.hasAccuracy() ? loc.getAccuracy() : Float.MAX_VALUE);
			edit.putObject(loc.getProvider(), LPLR_PRVD);
			edit.putLong(loc.getTime(), LPLR_TIME);
			edit.putLong(loc.getElapsedRealtimeNanos(), LPLR_ERTM);
			// upTime is stored as given and returned by getLastUpdateTime.
			edit.putLong(upTime, LPLR_UPTM);

			edit.apply();
		}
	}
}
