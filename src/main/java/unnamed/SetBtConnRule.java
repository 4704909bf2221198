/*
 * A Bluetooth action with three settings: connect a named paired device, disconnect it, or
 * disconnect all audio devices. The settings are saved to JSON under t, cn, dca and dn and read
 * back by parseJson. copy builds a new rule from the device that is connected right now. isEnabled
 * checks that Bluetooth is on and permissions are granted, then starts coroutines and blocks on
 * ChannelHelper.waitUntil, up to about 3 s per step, until each callback sets its done flag. It
 * logs the outcome and returns whether it worked.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetBtConnRule extends BaseAction {
	/**
	 * The default is "disconnect all": empty name, connect false, disconnectAll true. parseJson
	 * also falls back to it.
	 */
	public SetBtConnRule() {
		this("", false, true);
	}

	/**
	 * Argument order is name, connect, disconnectAll. In JSON the keys are dn, cn and dca.
	 */
	public SetBtConnRule(String deviceName, boolean connect, boolean disconnectAll) {
		super();
		this.connect = connect;
		this.disconnectAll = disconnectAll;
		this.deviceName = deviceName;
	}

	@Override
	public String getName() {
		final Context ctx = BaseApp.getInstance();
		return ctx.getString(R.string.cond_bt_conn);
	}

	@Override
	public String getLabel() {
		return "SetBtConn";
	}

	@Override
	@SuppressLint("MissingPermission")
	public BaseAction copy() {
		final CoreApp app = (CoreApp) BaseApp.getInstance();
		// Without Bluetooth permissions there is nothing to copy, so it returns null.
		if (!BluetoothUtil.hasBluetoothPermissions(app, true, false)) {
			return null;
		}
		BluetoothDevice cnDevice = null;
		// On Android 9+ the active A2DP device is looked up in a coroutine. With mask 1, the
		// caller polls the done flag every 100 ms for up to 3000 ms, and deviceRef is read whether
		// or not the callback came.
		if (DeviceInfoUtils.isAndroid9OrNewer()) {
			final ValueHolder<BluetoothDevice> deviceRef = new ValueHolder<>();
			final BooleanHolder done = new BooleanHolder();
			final DeviceSelectedCallback callback = new DeviceSelectedCallback(deviceRef, done);
			DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null,
					(s, c) -> ActiveA2dpDeviceCoroutineKt.activeA2dpDeviceCoroutine(app, d -> { callback.apply(d); return Unit.INSTANCE; }, c), 2);
			ChannelHelper.waitUntil(0L, 3000L, new DisableFlagAction(done), new FieldValueGetter(done), 1);
			cnDevice = (BluetoothDevice) deviceRef.value;
			// If no A2DP device is active, the active headset device is looked up the same way.
			if (null == cnDevice) {
				// fall back to a second lookup
				final ValueHolder<BluetoothDevice> fallbackRef = new ValueHolder<>();
				final BooleanHolder fallbackDone = new BooleanHolder();
				final DeviceSelectedCallback fallbackCallback = new DeviceSelectedCallback(fallbackRef, fallbackDone);
				DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null,
						(s, c) -> new GetActiveHeadsetDeviceCoroutine(app, d -> { fallbackCallback.apply(d); return Unit.INSTANCE; }).run(c), 2);
				ChannelHelper.waitUntil(0L, 3000L, new EnableFlagLambda(fallbackDone),
						new LazyFieldGetter(fallbackDone), 1);
				cnDevice = (BluetoothDevice) fallbackRef.value;
			}
		} else {
			// On older versions, the first pass picks a connected device with an audio-sink UUID.
			// Only when none has one does a second pass accept a device that passes
			// AppUtils.containsRequiredUuids.
			final java.util.Set<BluetoothDevice> cnDevices = BluetoothUtil.getConnectedDevices();
			if (null != cnDevices) {
				for (BluetoothDevice d : cnDevices) {
					ParcelUuid[] uuids = null;
					try {
						// getUuids can throw; a failure counts as no UUIDs, so the device is not
						// picked in this pass.
						uuids = d.getUuids();
					} catch (Exception ignore) {
					}
					if (BluetoothUuids.containsAnyUuid(uuids, BluetoothUuids.AUDIO_SINK_PROFILE_UUIDS)) {
						cnDevice = d;
						break;
					}
				}
				if (null == cnDevice) {
					for (BluetoothDevice d : cnDevices) {
						if (AppUtils.containsRequiredUuids(d)) {
							cnDevice = d;
							break;
						}
					}
				}
			}
		}
		SetBtConnRule rule = null;
		// With nothing connected, a connect rule copies as disconnect-all (name "", false, true).
		// A disconnect rule gives null.
		if (null == cnDevice) {
			// disconnected
			if (connect) {
				rule = new SetBtConnRule("", false, true);
			}
		} else {
			// A connected device becomes a connect rule named by its alias.
			rule = new SetBtConnRule(AppUtils.getDeviceAlias(cnDevice), true, false);
		}
		return rule;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			// Keys match parseJson; on a JSONException the error is reported and null is returned.
			json.put("t", "btc");
			json.put("cn", connect);
			json.put("dca", disconnectAll);
			json.put("dn", deviceName);
		} catch (JSONException e) {
			BaseApp.reportException("set bt conn", e);
			json = null;
		}
		return json;
	}

	@Override
	public boolean isSuppressed() {
		return true;
	}

	@Override
	public void onInit(PermissionSet ps) {
		// Apps targeting Android 12 need BLUETOOTH_CONNECT and BLUETOOTH_SCAN; older targets use
		// BLUETOOTH and BLUETOOTH_ADMIN.
		if (DeviceInfoUtils.targetsAndroid12((CoreApp) BaseApp.getInstance())) {
			ps.addPermission("android.permission.BLUETOOTH_CONNECT");
			ps.addPermission("android.permission.BLUETOOTH_SCAN");
		} else {
			ps.addPermission("android.permission.BLUETOOTH");
			ps.addPermission("android.permission.BLUETOOTH_ADMIN");
		}
	}

	@Override
	public boolean isEnabled() {
		// Stays false unless a step below reports success; every path, including aborts, reaches
		// the log line at the end.
		boolean toggleOk = false;
		if (isRunnable()) {
			final CoreApp app = (CoreApp) BaseApp.getInstance();

			final boolean isBluetoothEnabled = BluetoothSupport.isBluetoothEnabled();
			if (!isBluetoothEnabled) {
				AppLog.logInfo(app, "set bt conn: abort as bt option is off");
			} else {
				final PermissionSet ps = new PermissionSet();
				// onInit is reused to build the same permission list the rule declares, and then
				// checked against the app.
				onInit(ps);
				if (ps.areGranted(app)) {
					// Three cases: connect true connects the named device; connect and
					// disconnectAll both false disconnects the named device; connect false with
					// disconnectAll true disconnects all.
					if (connect || !disconnectAll) {
						boolean found = false;
						BluetoothDevice device = null;
						final Set<BluetoothDevice> bondedDevices = BluetoothUtil.getBondedDevices();
						if (null != bondedDevices) {
							for (BluetoothDevice d : bondedDevices) {
								// Takes the first bonded device whose id matches deviceName; if
								// none matches, only a log line is written and the result stays
								// false.
								if (StringUtils2.stringEquals(BluetoothUtil.getDeviceId(d), deviceName, true)) {
									found = true;
									device = d;
									break;
								}
							}
						}
						if (!found) {
							AppLog.writeLog(app, "set bt conn: no paired [" + deviceName + "] found");
						} else if (connect) {
							final BooleanHolder result = new BooleanHolder();
							final BooleanHolder done = new BooleanHolder();
							final BooleanFlagSetter callback = new BooleanFlagSetter(result, done);
							ParcelUuid[] uuids = null;
							try {
								uuids = device.getUuids();
							} catch (Exception ignore) {
							}
							// An audio-sink device is connected and made active over A2DP, another
							// device that passes the required-UUID check goes through the headset
							// path, and any other device reports false at once.
							if (BluetoothUuids.containsAnyUuid(uuids, BluetoothUuids.AUDIO_SINK_PROFILE_UUIDS)) {
								final BluetoothConnectCheck listener = new BluetoothConnectCheck(device, app, callback);
								final BluetoothDevice target = device;
								DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null,
										(s, c) -> new ConnectAndActiveA2dpCoroutine(app, listener, target).run(c), 2);
							} else if (AppUtils.containsRequiredUuids(device)) {
								final BluetoothDevice target = device;
								DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null,
										(s, c) -> ConnectAndActivateHeadsetCoroutineKt.connectAndActivateHeadsetCoroutine(app,
												ok -> { callback.apply(ok); return Unit.INSTANCE; }, target, c), 2);
							} else {
								callback.apply(Boolean.FALSE);
							}
							// Waits up to 3000 ms, polling every 100 ms, for done; result is then
							// read as it stands, even if the callback never ran.
							ChannelHelper.waitUntil(0L, 3000L, new PlaceHolderLambda(done), new PropertyLambda(done), 1);
							toggleOk = result.value;
							// On Android 12+ the connect step counts as a success whatever result
							// holds.
							if (DeviceInfoUtils.isAndroid12OrNewer()) {
								toggleOk = true;
							}
						} else {
							final BooleanHolder result = new BooleanHolder();
							final BooleanHolder done = new BooleanHolder();
							final FlagUpdateFunction callback = new FlagUpdateFunction(result, done);
							ParcelUuid[] uuids = null;
							try {
								uuids = device.getUuids();
							} catch (Exception ignore) {
							}
							if (BluetoothUuids.containsAnyUuid(uuids, BluetoothUuids.AUDIO_SINK_PROFILE_UUIDS)) {
								final BluetoothConnectionChecker listener = new BluetoothConnectionChecker(device, app, callback);
								final BluetoothDevice target = device;
								// The A2DP proxy disconnects the device; a missing proxy reports false.
								DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null,
										(s, c) -> BluetoothProfileCache.INSTANCE.withProfile(app, BluetoothProfile.A2DP, (profile, c2) -> {
											listener.apply(null != profile && (Boolean) new DisconnectA2dpContinuation(target, (BluetoothProfile) profile, null).invokeSuspend(Unit.INSTANCE));
											return Unit.INSTANCE;
										}, c), 2);
							} else if (AppUtils.containsRequiredUuids(device)) {
								final BluetoothDevice target = device;
								DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null,
										(s, c) -> DisconnectHeadsetDeviceJobKt.disconnectHeadsetDevice(app, callback, target, c), 2);
							} else {
								callback.apply(Boolean.FALSE);
							}
							// Same bounded wait as the connect path; toggleOk is the disconnect
							// callback's result.
							ChannelHelper.waitUntil(0L, 3000L, new ResetFlagAction(done), new FlagValueSupplier(done), 1);
							toggleOk = result.value;
						}
					} else {
						// Runs two steps one after the other: A2DP devices first, then headsets.
						// Each step waits up to 3 s, so this can block for about 6 s. It succeeds
						// only when both steps report true.
						final BooleanHolder firstResult = new BooleanHolder();
						final BooleanHolder firstDone = new BooleanHolder();
						final FlagPairSetter firstCallback = new FlagPairSetter(firstResult, firstDone);
						DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null,
								(s, c) -> DisconnectAllA2dpCoroutineKt.DisconnectAllA2dpCoroutine(app, firstCallback, c), 2);
						ChannelHelper.waitUntil(0L, 3000L, new DisableFlagAction(firstDone),
								new FieldValueGetter(firstDone), 1);
						final boolean firstOk = firstResult.value;

						final BooleanHolder secondResult = new BooleanHolder();
						final BooleanHolder secondDone = new BooleanHolder();
						final FlagPairSetter secondCallback = new FlagPairSetter(secondResult, secondDone);
						DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null,
								(s, c) -> DisconnectAllHeadsetCoroutineKt.disconnectAllHeadsetCoroutine(app,
										ok -> { secondCallback.apply(ok); return Unit.INSTANCE; }, c), 2);
						ChannelHelper.waitUntil(0L, 3000L, new EnableFlagLambda(secondDone),
								new LazyFieldGetter(secondDone), 1);
						final boolean secondOk = secondResult.value;

						toggleOk = firstOk && secondOk;
					}
				} else {
					AppLog.logInfo(app, "set bt conn: abort as no permissions");
				}
			}
		}
		final CoreApp logApp = (CoreApp) BaseApp.getInstance();
		// The log entry is "SetBtConn: " plus describe(), with ", error" passed when the action
		// failed.
		AppLog.appendAndLog(new StringBuilder("SetBtConn: ").append(describe()).append(' '), toggleOk ? "" : ", error", logApp);
		return toggleOk;
	}

	@Override
	public BaseAction parseJson(JSONObject json) {
		// A null object gives the default disconnect-all rule.
		if (null == json) return new SetBtConnRule();

		try {
			// A missing or mistyped key throws JSONException, which is reported; the default rule
			// is returned in that case.
			final boolean connect = json.getBoolean("cn");
			final boolean disconnectAll = json.getBoolean("dca");
			final String deviceName = json.getString("dn");
			return new SetBtConnRule(deviceName, connect, disconnectAll);
		} catch (JSONException e) {
			BaseApp.reportException("parse set bt conn", e);
		}
		return new SetBtConnRule();
	}

	@Override
	public void appendLogDescription(BaseApp app, StringBuilder log) {
		log.append("SetBtConn");
		log.append(", ");
		log.append(describe());
		log.append("$\n");
	}

	@Override
	public boolean isConfirmable() {
		// Valid when a device name is set or the rule is disconnect-all, and only on devices where
		// it can run. For example, connect true with an empty name is not valid.
		return (deviceName.length() > 0 || !connect && disconnectAll) && isRunnable();
	}

	@Override
	public boolean isRunnable() {
		return BluetoothSupport.hasBluetoothFeature() && ReflectUtil.isSupported();
	}

	@Override
	public String getKey() {
		return "btc";
	}

	@Override
	public String getDescription() {
		String desc;
		final Context ctx = BaseApp.getInstance();
		// An empty name shows the not-specified text; disconnect-all shows the "all" text whatever
		// the name is.
		if (connect) {
			desc = ctx.getString(R.string.conn) + ", " +
					(ObjectUtils.areEqual(deviceName, "") ? ctx.getString(R.string.not_specified) : deviceName);
		} else {
			desc = ctx.getString(R.string.disconn) + ", " +
					(disconnectAll ? ctx.getString(R.string.bl_all) :
							(ObjectUtils.areEqual(deviceName, "") ? ctx.getString(R.string.not_specified) : deviceName));
		}
		return desc;
	}

	@Override
	public void bindView(EditProfileWnd parent, int position, EditProfileWnd wnd, View view, Profile2 callback) {
		// Stores the list position in type, then reuses the row's TextActionViewHolder from its
		// tag or creates one.
		this.type = position;
		TextActionViewHolder vh;
		final Object tag = view.getTag();
		if (tag instanceof TextActionViewHolder) {
			vh = (TextActionViewHolder) tag;
		} else {
			view.setTag(vh = new TextActionViewHolder(parent, wnd, view));
		}
		vh.bind(this, callback);
	}

	public boolean connect, disconnectAll;
	public String deviceName;

	/**
	 * Short form used in logs; connect false, disconnectAll false, name "Car" gives "disconn
	 * [Car]".
	 */
	public String describe() {
		return connect ? "conn [" + deviceName + "]" : (disconnectAll ? "disconn all" : "disconn [" + deviceName + "]");
	}
}
