/*
 * Holds one profile: a named, coloured list of actions that can be saved to and read back from
 * JSON, run, resumed and stopped. Activation enforces a 550 ms cooldown per profile id, using the
 * last run time that ProfileManager keeps in profileIndexMap. On the main thread, both activate
 * and stop serialize the profile with toJson and post it to BgCmdSrvc. On other threads they run
 * runActions or stopActions directly. The runActions and stopActions paths copy the action list
 * into an array while holding its lock, then work on that array.
 */
package unnamed;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.LongLongMap;
import androidx.collection.MutableScatterSet;
import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Profile2 {
	public String name;
	public int icon;
	public int color;
	public final long id;
	public boolean notify;
	public boolean createdByRule;
	public final List<BaseAction> actionList;
	/**
	 * Set by the constructor and by setName, and cleared only after a successful save or a JSON
	 * load, so save() skips the write when nothing has changed.
	 */
	public boolean dirty;
	public boolean deleted;
	public boolean editing;
	/**
	 * Rules that currently hold this profile active; stop(profile) removes the stopping rule from
	 * this set.
	 */
	public final Set<Profile> activeRules;

	public Profile2() {
		throw null;
	}

	public Profile2(long id, ArrayList<BaseAction> arrayList) {
		this.activeRules = Collections.synchronizedSet(new MutableScatterSet<Profile>().asMutableSet());
		this.id = id;
		this.name = "";
		this.icon = ActionIconCodes.idOf("nom");
		this.color = ContextCompat.getColor((CoreApp) BaseApp.getInstance(), R.color.color_light_primary);
		this.notify = true;
		this.createdByRule = false;
		// A non-empty list is wrapped rather than copied, so each action's state points back to
		// this profile and the caller's list becomes the backing store.
		if (arrayList == null || arrayList.isEmpty()) {
			this.actionList = Collections.synchronizedList(new ArrayList<>());
		} else {
			for (BaseAction baseAction : arrayList) {
				baseAction.state = this;
			}
			this.actionList = Collections.synchronizedList(arrayList);
		}
		// A new profile starts dirty, so the first save() writes it even if it is never edited.
		this.dirty = true;
		this.editing = false;
	}

	public static Profile2 createRestorePoint(ArrayList<BaseAction> arrayList) {
		// Restore points always use id 1, and the name is the resource string with "* " in front
		// of it.
		Profile2 profile = new Profile2(1L, arrayList);
		StringBuilder sb = new StringBuilder();
		sb.append(BaseApp.getInstance().getString(R.string.profile_restore_previous));
		sb.insert(0, "* ");
		profile.setName(sb.toString());
		return profile;
	}

	/**
	 * Any failure, including a missing "id" key or malformed text, yields null instead of an
	 * exception.
	 */
	public static Profile2 parseJson(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jSONObject = new JSONObject(json);
				return fromJson(jSONObject.getLong("id"), jSONObject);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public static Profile2 fromJson(long id, JSONObject jSONObject) {
		CoreApp mainApplication = (CoreApp) BaseApp.getInstance();
		Profile2 profile = new Profile2(id, null);
		try {
			// A stored id that differs from the expected one rejects the whole object.
			if (id != jSONObject.getLong("id")) {
				return null;
			}
			profile.name = jSONObject.optString("nm");
			profile.icon = ActionIconCodes.idOf(jSONObject.optString("ic"));
			profile.color = jSONObject.optInt("bc", ContextCompat.getColor(mainApplication, R.color.color_light_primary));
			// "ni" and "at" are required and throw if missing, which ends in null; "nm", "ic",
			// "bc" and "ro" fall back to defaults.
			profile.notify = jSONObject.getBoolean("ni");
			profile.createdByRule = jSONObject.optBoolean("ro");
			JSONArray jSONArray = jSONObject.getJSONArray("at");
			int length = jSONArray.length();
			for (int i = 0; i < length; i++) {
				BaseAction action = BaseAction.fromJson(jSONArray.getJSONObject(i));
				// Actions that BaseAction.fromJson cannot parse are skipped silently, so a profile
				// may load with fewer actions than were stored.
				if (action != null) {
					action.state = profile;
					profile.actionList.add(action);
				}
			}
			profile.dirty = false;
			return profile;
		} catch (JSONException e) {
			BaseApp.reportException("parse profile", e);
			return null;
		}
	}

	public static Profile2 loadFromStore(CoreApp mainApplication, ProfileFile profileFile, String profileName, long id) {
		JSONObject load = profileFile.load();
		if (load == null) {
			AppLog.writeLog(mainApplication, "failed to load profile " + profileName);
			return null;
		}
		// A file that loads as an empty object is logged as a warning and treated like a failed
		// load.
		if (load.length() == 0) {
			String message = StringUtils.concat("content of profile ", profileName, " is empty");
			synchronized (AppLog.class) {
				RunLogHelper.logWarning(mainApplication, message);
			}
			return null;
		}
		return fromJson(id, load);
	}

	/**
	 * Deep-copies each action through a toJson/parseJson round trip; an empty or null input gives
	 * null, which the constructor turns into a fresh empty list.
	 */
	public static ArrayList<BaseAction> copyActions(List<BaseAction> list) {
		if (list != null && !list.isEmpty()) {
			ArrayList<BaseAction> arrayList = new ArrayList<>();
			for (BaseAction baseAction : list) {
				arrayList.add(baseAction.parseJson(baseAction.toJson()));
			}
			return arrayList;
		}
		return null;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean same = false;
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		// Equality uses only the id, so a restore point equals any other profile with id 1.
		if ((obj instanceof Profile2) && this.id == ((Profile2) obj).id) {
			same = true;
		}
		return same;
	}

	@Override
	public final String toString() {
		return this.name;
	}

	public final void addAction(BaseAction baseAction) {
		baseAction.state = this;
		this.actionList.add(baseAction);
	}

	/**
	 * Returns the first action whose key matches, or null if none does.
	 */
	public final BaseAction findAction(String key) {
		for (BaseAction baseAction : this.actionList) {
			if (baseAction.getKey().equals(key)) {
				return baseAction;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when the actions were run or handed off. Otherwise returns 1 or the number of
	 * failed actions. On the main thread the profile goes to BgCmdSrvc as JSON; on other
	 * threads the actions run here.
	 */
	public final int activate(CoreApp mainApplication, long ruleId) {
		int result = 1;
		final long uptimeMillis = SystemClock.elapsedRealtime();
		ProfileManager profileManager = ProfileManager.SingletonHolder.INSTANCE;
		long profileId = this.id;
		long lastRunTime = 0L;
		// Id 0 skips the lookup, so lastRunTime stays 0 and the cooldown check passes.
		if (profileId != 0L) {
			synchronized (profileManager.profileIndexMap) {
				LongLongMap map = profileManager.profileIndexMap;
				int index = map.findKeyIndex(profileId);
				if (index >= 0) {
					lastRunTime = map.values[index];
				}
			}
		}
		final long cooldownMs = uptimeMillis - lastRunTime;
		// Example: a profile last run at 10,000 ms and activated again at 10,300 ms gives 300 <
		// 550, so it is refused, yet 0 is returned.
		if (cooldownMs < 550) {
			AppLog.writeLog(mainApplication, "cannot activate the same profile #" + this.id + " in a short period " + cooldownMs + "ms");
			ActionLog.logError(mainApplication, (int) R.string.log_run_profile_recursively, this.name);
			EventBusHolder.BusHolder.INSTANCE.post(new ClosedMarker(2, this));
			return 0;
		}
		if (ProcessUtils.isMainThread()) {
			Intent intent = new Intent(mainApplication, BgCmdSrvc.class);
			intent.setAction(BgCmdSrvc.runProfileAction);
			intent.putExtra("id", ruleId);
			final JSONObject json = toJson();
			final String json2 = json != null ? json.toString() : null;
			// The result stays 1 when serialization fails or BgCmdSrvc rejects the intent.
			if (json2 != null) {
				intent.putExtra("prof", json2);
				if (BgCmdSrvc.postIntent(intent)) {
					result = 0;
				}
			}
			return result;
		}
		return runActions(mainApplication, ruleId);
	}

	/**
	 * A null rule means a manual stop, which cancels the notification keyed by the hash of
	 * "profile_" + id; a rule stop only removes that rule from activeRules. Returns true when
	 * stopInBackground reports 0.
	 */
	public final boolean stop(Profile profile) {
		boolean stopped = false;
		CoreApp mainApplication = (CoreApp) BaseApp.getInstance();
		long profileId = this.id;
		if (profile == null) {
			AppLog.logInfo(mainApplication, "stop profile [" + this.name + "] #" + profileId);
		} else {
			AppLog.logInfo(mainApplication, "stop profile [" + this.name + "] #" + profileId + " by rule #" + profile.id);
		}
		if (profile != null) {
			this.activeRules.remove(profile);
		} else {
			NotificationHelper2.cancelNotification(("profile_" + profileId).hashCode());
		}
		if (profile == null) {
			ActionLog.logMessage(mainApplication, R.string.log_stop_profile, this.name);
		} else {
			ActionLog.logAction(mainApplication, R.string.log_stop_profile_by_rule, this.name, profile.name);
		}
		if (stopInBackground(mainApplication, profile == null ? 0L : profile.id) == 0) {
			stopped = true;
		}
		return stopped;
	}

	/**
	 * Writes a text dump with "$\n" ending each line; every non-confirmable action gets an extra
	 * "setup_completed:false" line under its description.
	 */
	public final void dumpState(BaseApp baseApp, StringBuilder sb) {
		sb.append("#");
		sb.append(this.id);
		sb.append(":");
		sb.append(this.name);
		sb.append("$\n");
		sb.append("noty");
		sb.append(":");
		sb.append(this.notify);
		sb.append(", ");
		sb.append("created_by_rule");
		sb.append(":");
		sb.append(this.createdByRule);
		sb.append(", ");
		sb.append("dirty");
		sb.append(":");
		sb.append(this.dirty);
		sb.append(", ");
		sb.append("editing");
		sb.append(":");
		sb.append(this.editing);
		sb.append(", ");
		sb.append("deleted");
		sb.append(":");
		sb.append(this.deleted);
		sb.append(", ");
		sb.append("setup_completed");
		sb.append(":");
		sb.append(isSetupCompleted());
		sb.append("$\n");
		sb.append("actions");
		sb.append(":$\n");
		for (BaseAction baseAction : this.actionList) {
			baseAction.appendLogDescription(baseApp, sb);
			if (!baseAction.isConfirmable()) {
				sb.append("  ");
				sb.append("setup_completed");
				sb.append(":");
				sb.append(false);
				sb.append("$\n");
			}
		}
	}

	/**
	 * Uses the same dispatch as activate but has no cooldown; returns 1 on a serialization or
	 * posting failure, otherwise the failure count from stopActions.
	 */
	public final int stopInBackground(CoreApp mainApplication, long ruleId) {
		if (ProcessUtils.isMainThread()) {
			Intent intent = new Intent(mainApplication, BgCmdSrvc.class);
			intent.setAction(BgCmdSrvc.stopProfileAction);
			intent.putExtra("id", ruleId);
			final JSONObject json = toJson();
			final String json2 = json != null ? json.toString() : null;
			if (json2 == null) {
				return 1;
			}
			intent.putExtra("prof", json2);
			return BgCmdSrvc.postIntent(intent) ? 0 : 1;
		}
		return stopActions(mainApplication);
	}

	/**
	 * Lists at most three actions as "Name (description)" and adds ", …" when there are more. For
	 * example, four actions give "A, B (x), C, …". Returns null if nothing was appended.
	 */
	public final String summary() {
		StringBuilder sb = new StringBuilder();
		List<BaseAction> list = this.actionList;
		int size = list.size();
		int min = Math.min(3, size);
		for (int i = 0; i < min; i++) {
			if (i != 0) {
				sb.append(", ");
			}
			BaseAction action = list.get(i);
			sb.append(action.getName());
			String description = action.getDescription();
			if (!TextUtils.isEmpty(description)) {
				sb.append(" (");
				sb.append(description);
				sb.append(')');
			}
		}
		if (size > 3) {
			sb.append(", \u2026");
		}
		if (sb.length() == 0) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Keys mirror those read by fromJson. Actions whose toJson returns null are dropped, and a
	 * JSONException gives null, which makes activate and stopInBackground fail.
	 */
	public final JSONObject toJson() {
		try {
			JSONObject jSONObject = new JSONObject();
			jSONObject.put("id", this.id);
			jSONObject.put("nm", this.name);
			jSONObject.put("ic", ActionIconCodes.codeOf(this.icon));
			jSONObject.put("bc", this.color);
			jSONObject.put("ni", this.notify);
			jSONObject.put("ro", this.createdByRule);
			JSONArray jSONArray = new JSONArray();
			for (BaseAction baseAction : this.actionList) {
				JSONObject json = baseAction.toJson();
				if (json != null) {
					jSONArray.put(json);
				}
			}
			jSONObject.put("at", jSONArray);
			return jSONObject;
		} catch (JSONException e) {
			return null;
		}
	}

	public final void setName(String name) {
		this.name = name;
		this.dirty = true;
	}

	public final int stopActions(CoreApp mainApplication) {
		int size;
		BaseAction[] actions;
		int failed = 0;
		// The size and the array are taken under separate locks, so the loop runs without holding
		// the list lock.
		synchronized (this.actionList) {
			size = this.actionList.size();
		}
		if (size > 0) {
			synchronized (this.actionList) {
				actions = (BaseAction[]) this.actionList.toArray(new BaseAction[size]);
			}
			for (BaseAction action : actions) {
				// An action counts as failed when canRunInBackground() returns false.
				boolean stopped = action.canRunInBackground();
				if (!stopped) {
					ActionLog.logError((CoreApp) BaseApp.getInstance(), (int) R.string.log_stop_action_err, action.getName());
				}
				if (!stopped) {
					failed++;
				}
			}
		}
		// Resets the recorded run time to 0, so a later activate passes the cooldown at once.
		ProfileManager.SingletonHolder.INSTANCE.mapProfileIndex(this.id, 0L);
		if (failed > 0) {
			AppLog.writeLog(mainApplication, StringUtils.concat("failed to stop ", failed, " actions, #", this.id));
			int size2 = this.actionList.size();
			AppLog.logInfo(mainApplication, "stop " + (size2 - failed) + "/" + size2 + " actions, #" + this.id);
			ActionLog.logError(mainApplication, R.string.log_stop_actions_err, failed, this.id);
		}
		return failed;
	}

	public final void save() {
		if (this.dirty) {
			CoreApp instance = (CoreApp) BaseApp.getInstance();
			String fileName = "prof_" + this.id;
			// The profile is written to the file "prof_" + id, and dirty stays set if the write
			// fails so the next save retries.
			if (new ProfileFile(0, instance, fileName).write(toJson())) {
				this.dirty = false;
			}
		}
	}

	public final int runActions(CoreApp mainApplication, long ruleId) {
		int size;
		long profileId;
		synchronized (this.actionList) {
			size = this.actionList.size();
			profileId = this.id;
		}
		int failed;
		int total;
		if (size > 0) {
			ProfileManager profileManager = ProfileManager.SingletonHolder.INSTANCE;
			BaseAction[] actions;
			synchronized (this.actionList) {
				actions = (BaseAction[]) this.actionList.toArray(new BaseAction[size]);
			}
			int length = actions.length;
			int index = 0;
			failed = 0;
			total = 0;
			while (index < length) {
				BaseAction action = actions[index];
				// The run time is refreshed before every action, so the cooldown window covers the
				// whole run, not just its start.
				profileManager.mapProfileIndex(profileId, SystemClock.elapsedRealtime());
				if (!(action instanceof PauseRule)) {
					// An action counts as succeeded when isEnabled() returns true; failures are
					// counted but the loop carries on.
					boolean succeeded = action.isEnabled();
					CoreApp mainApplication2 = (CoreApp) BaseApp.getInstance();
					if (succeeded) {
						ActionLog.logAction(mainApplication2, R.string.log_exec_action, action.getName());
					} else {
						BaseAction.notifyExecError(mainApplication2, action.getName());
					}
					if (!succeeded) {
						failed++;
					}
					total++;
					index++;
					continue;
				}
				// the actions after a pause run later, as a copy handed to the pause
				int next = index + 1;
				// Example: with actions [A, P, B, C], A runs and pause P receives a profile with
				// the same id holding copies of B and C, giving total = 2. A pause in last place
				// is not counted and hands nothing off.
				if (next < actions.length) {
					ArrayList<BaseAction> rest = new ArrayList<>(Arrays.asList(actions).subList(next, actions.length));
					Profile2 remaining = new Profile2(this.id, copyActions(rest));
					remaining.name = this.name;
					remaining.icon = this.icon;
					remaining.color = this.color;
					remaining.notify = this.notify;
					remaining.createdByRule = false;
					((PauseRule) action).applyPause(ruleId, remaining);
					total++;
				}
				break;
			}
			if (failed > 0) {
				AppLog.writeLog(mainApplication, "failed to run " + failed + " actions, #" + profileId);
				ActionLog.logError(mainApplication, R.string.log_exec_actions_err, failed, profileId);
			}
		} else {
			total = 0;
			failed = 0;
		}
		AppLog.logInfo(mainApplication, "run " + (total - failed) + "/" + total + " actions, #" + profileId);
		// Both this path and the refused-cooldown path in activate post ClosedMarker(2, this).
		EventBusHolder.BusHolder.INSTANCE.post(new ClosedMarker(2, this));
		return failed;
	}

	public final int resumeActions(CoreApp mainApplication) {
		int size;
		long profileId;
		synchronized (this.actionList) {
			size = this.actionList.size();
			profileId = this.id;
		}
		// An empty profile resumes trivially with 0 failures.
		if (size <= 0) {
			return 0;
		}
		BaseAction[] actions;
		synchronized (this.actionList) {
			actions = (BaseAction[]) this.actionList.toArray(new BaseAction[size]);
		}
		int failed = 0;
		for (BaseAction action : actions) {
			// Only actions before the first PauseRule are checked; each one whose isReusable() is
			// false counts as a failure.
			if (action instanceof PauseRule) {
				break;
			}
			if (!action.isReusable()) {
				failed++;
			}
		}
		if (failed > 0) {
			AppLog.writeLog(mainApplication, "failed to resume " + failed + " actions, #" + profileId);
			ActionLog.logError(mainApplication, (int) R.string.log_resume_actions_err, failed, profileId);
		}
		return failed;
	}

	public final boolean isSetupCompleted() {
		PermissionSet permissionSet = new PermissionSet();
		for (BaseAction action : this.actionList) {
			// Stops at the first non-confirmable action; otherwise each action adds its needs
			// through onInit, and the result is whether the collected set is granted.
			if (!action.isConfirmable()) {
				return false;
			}
			action.onInit(permissionSet);
		}
		return permissionSet.areGranted((CoreApp) BaseApp.getInstance());
	}
}
