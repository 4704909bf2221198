/*
 * Profile action that pauses a profile. applyPause queues a timed entry in the shared
 * ProfileTracker, asks ProfileManager to schedule the next wakeup, and logs the pause. The length
 * is kept in pauseMinutes, which is stored in JSON under key "tm" with type key "pas". parseJson
 * falls back to the default of 3 when the object is null or unreadable. bindView reuses a
 * PauseActionWnd cached in the row view's tag.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class PauseRule extends BaseAction {
    public static final int MAX_MINUTES = 180;
    public int pauseMinutes = 3;

    public PauseRule() {
        super();
    }

    public PauseRule(int minutes) {
        super();
        // Clamps input to 2..MAX_MINUTES, mapping zero or negative values to the default 3 and 1
        // to 2. Examples: -5 gives 3, 1 gives 2, 500 gives 180.
        if (minutes < 2)
            minutes = minutes <= 0 ? 3 : 2;
        pauseMinutes = minutes > MAX_MINUTES ? MAX_MINUTES : minutes;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        return true;
    }

    @Override
    public boolean isRunnable() {
        return true;
    }

    @Override
    public BaseAction copy() {
        return null;
    }

    public void applyPause(long ruleId, Profile2 profile) {
        CoreApp ctx = (CoreApp) BaseApp.getInstance();
        // The stored value is multiplied by 1000, so 5 yields a 5000 ms delay, matching the "s"
        // unit in the log lines.
        long delay = pauseMinutes * 1000L;
        ProfileTracker queue = ProfileTracker.SingletonHolder.INSTANCE;
        // A profile with no actions gets no queued entry, but the wakeup is still rescheduled and
        // the pause still logged.
        if (Collections.unmodifiableList(profile.actionList).size() != 0) {
            ProfileTracker.TrackedEntry entry = new ProfileTracker.TrackedEntry(System.currentTimeMillis() + delay, ruleId, profile);
            // Locking on the entries list keeps this add from interleaving with other threads that
            // use the same queue.
            synchronized (queue.entries) {
                queue.entries.add(entry);
            }
        }
        ProfileManager.scheduleNextWakeup(ctx);
        // The " by rule #" suffix is added only for a non-zero rule id.
        StringUtils.logResult(new StringBuilder("pause: ").append(pauseMinutes).append("s for profile #").append(profile.id),
                ruleId == 0L ? "" : StringUtils.concatId(" by rule #", ruleId), ctx);
    }

    @Override
    public void onInit(PermissionSet pset) {
        CoreApp ctx = (CoreApp) BaseApp.getInstance();
        // The exact-alarm permission is requested only when the helper reports an Android 12
        // target.
        if (DeviceInfoUtils.targetsAndroid12(ctx)) {
            pset.addPermission("android.permission.SCHEDULE_EXACT_ALARM");
        }
    }

    @Override
    public String getLabel() {
        return "Pause";
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject result = new JSONObject();
            result.put("t", getKey());
            result.put("tm", pauseMinutes);
            return result;
        } catch (JSONException e) {
            BaseApp.reportException("pause", e);
        }
        // Returns null when building the JSON fails, after reporting the error.
        return null;
    }

    @Override
    public String getDescription() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return TimeFormat.formatDuration(app, pauseMinutes * 1000L, 1, Integer.MAX_VALUE);
    }

    @Override
    public void appendLogDescription(BaseApp app, StringBuilder result) {
        result.append("Pause").append(", ").append(pauseMinutes).append("s").append("$\n");
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        if (null == json)
            return new PauseRule();
        try {
            return new PauseRule(json.getInt("tm"));
        } catch (JSONException e) {
            BaseApp.reportException("parse pause", e);
        }
        return new PauseRule();
    }

    @Override
    public String getName() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.action_pause);
    }

    @Override
    public void bindView(EditProfileWnd host, int position, EditProfileWnd wnd,
                         View view, Profile2 profile) {
        // type is overwritten with the row position on every bind.
        type = position;
        Object tag = view.getTag();
        PauseActionWnd pawnd;
        if (tag instanceof PauseActionWnd)
            pawnd = (PauseActionWnd) tag;
        else {
            pawnd = new PauseActionWnd(host, wnd, view);
            view.setTag(pawnd);
        }
        pawnd.bind(this, profile);
    }

    @Override
    public String getKey() {
        return "pas";
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
