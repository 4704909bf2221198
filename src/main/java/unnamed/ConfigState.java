/*
 * Profile action that closes a chosen set of apps: isEnabled turns each package name into an "am
 * force-stop" command and passes them all to ForceStopAppsTask, but only when root access is
 * enabled in the preferences. toJson and parseJson round-trip the names and labels as two parallel
 * arrays, and bindView shows the action through a TextActionViewHolder kept on the row view.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Closes (force-stops) the apps picked in ConfigActionFragment through the root shell.
 * packageNames and labels are parallel lists, null when nothing is picked; stored as
 * {"t": "ca", "ps": [...], "ls": [...]}.
 */
public final class ConfigState extends BaseAction {
    public ArrayList<String> packageNames;
    public ArrayList<String> labels;

    public ConfigState() {
        this(null, null);
    }

    public ConfigState(ArrayList<String> packageNames, ArrayList<String> labels) {
        // Empty lists are stored as null, so later null checks also cover an empty pick; each list
        // is checked on its own, so one can be null while the other is not.
        this.packageNames = (packageNames == null || packageNames.size() == 0) ? null : packageNames;
        this.labels = (labels == null || labels.size() == 0) ? null : labels;
    }

    @Override
    public String getKey() {
        return "ca";
    }

    @Override
    public String getLabel() {
        return "CloseApps";
    }

    @Override
    public String getName() {
        return BaseApp.getInstance().getString(R.string.action_close_apps);
    }

    @Override
    public String getDescription() {
        // The summary uses the labels, not the package names; when none are picked it shows the
        // "not specified" text.
        if (AppHelpers.isNullOrEmpty(this.labels)) {
            return BaseApp.getInstance().getString(R.string.not_specified);
        }
        return TextFormatter.joinLimited(this.labels);
    }

    @Override
    public Feature getCondition() {
        return Feature.root();
    }

    @Override
    public boolean isRunnable() {
        return PrefWnd.isRootAccessEnabled((CoreApp) BaseApp.getInstance());
    }

    @Override
    public boolean isConfirmable() {
        // Confirmable only when at least one package is picked and root access is on.
        return !AppHelpers.isNullOrEmpty(this.packageNames) && isRunnable();
    }

    /** Closing apps changes nothing that could be restored. */
    @Override
    public BaseAction copy() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        boolean ok = false;
        // No packages counts as success, since there is nothing to close.
        if (this.packageNames == null) {
            ok = true;
        } else if (isRunnable()) {
            String[] commands = new String[this.packageNames.size()];
            for (int i = 0; i < commands.length; i++) {
                // Example: packages [a.b, c.d] give the commands "am force-stop a.b" and "am
                // force-stop c.d", in list order.
                commands[i] = "am force-stop " + this.packageNames.get(i);
            }
            new DeviceTasks.ForceStopAppsTask(app, this.packageNames).execute(commands);
            // ok is set once the task is started; the outcome of the commands is not read here.
            // With packages picked but root access off, ok stays false and ", error" is logged.
            ok = true;
        }
        StringUtils.logResult(new StringBuilder("close apps: ").append(this.packageNames), ok ? "" : ", error", app);
        return ok;
    }

    @Override
    public void appendLogDescription(BaseApp app, StringBuilder sb) {
        sb.append("CloseApps, ").append(this.packageNames).append("$\n");
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("t", getKey());
            // The arrays are written only as a pair; if either list is null neither key is
            // written, and parseJson then returns an empty action.
            if (this.packageNames != null && this.labels != null) {
                json.put("ps", new JSONArray(this.packageNames));
                json.put("ls", new JSONArray(this.labels));
            }
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("close apps action", e);
            return null;
        }
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        if (json == null || !json.has("ps") || !json.has("ls")) {
            return new ConfigState();
        }
        try {
            return new ConfigState(toList(json.getJSONArray("ps")), toList(json.getJSONArray("ls")));
        } catch (JSONException e) {
            BaseApp.reportException("parse close apps action", e);
            return new ConfigState();
        }
    }

    /**
     * Copies items in array order, so names and labels stay paired by index.
     */
    private static ArrayList<String> toList(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    @Override
    public void bindView(EditProfileWnd context, int index, EditProfileWnd parent, View view, Profile2 profile) {
        this.type = index;
        Object holder = view.getTag();
        // A recycled view that carries some other kind of holder gets a new TextActionViewHolder,
        // stored in its tag for reuse.
        if (!(holder instanceof TextActionViewHolder)) {
            holder = new TextActionViewHolder(context, parent, view);
            view.setTag(holder);
        }
        ((TextActionViewHolder) holder).bind(this, profile);
    }
}
