/*
 * Profile action that launches a list of app shortcuts and stores them as JSON. The list is held
 * as null rather than empty, so methods test for null before they iterate. isEnabled does the
 * actual work: it checks each shortcut's activity or package with the package manager, refuses to
 * run when a shortcut targets the current profile, then starts the gathered intents one by one and
 * reports whether all of them succeeded. toJson and parseJson round-trip the list under the "sc"
 * key with type tag "osc", and onInit adds the permissions the intents need.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.shortcut.OpenShortcutWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenShortcutsAction extends BaseAction {
    /**
     * Null stands for "no shortcuts"; the constructor never stores an empty list, but the field is
     * public and can be reassigned.
     */
    public ArrayList<AppShortcut> shortcuts;

    public OpenShortcutsAction() {
        this(null);
    }

    public OpenShortcutsAction(ArrayList<AppShortcut> shortcuts) {
        // An empty list becomes null, so the null checks elsewhere also cover the empty case; a
        // non-empty list is stored as passed, without copying.
        this.shortcuts = (shortcuts == null || shortcuts.size() == 0)? null: shortcuts;
    }
    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public boolean isConfirmable() {
        // Without shortcuts there is nothing to confirm; otherwise the answer follows isRunnable,
        // which in this class always returns true.
        if (AppHelpers.isNullOrEmpty(shortcuts)) {
            return false;
        }
        return isRunnable();
    }

    @Override
    public boolean isEnabled() {
        // Starts as true, so an action with no shortcuts reports success without launching
        // anything.
        boolean result = true;
        if (shortcuts != null &&
                shortcuts.size() != 0) {
            CoreApp app =  (CoreApp) BaseApp.getInstance();
            PackageManager pkgMgr = app.getPackageManager();
            boolean failed = false;
            boolean sameProfile = false;
            ArrayList<Intent> intents = new ArrayList<>();
            // This first pass only validates: it collects launchable intents and flags failures,
            // so nothing is started if any shortcut targets the current profile.
            for (AppShortcut s: shortcuts) {
                try {
                    // When a state is set, a shortcut that OpenShortcutWnd.isShortcutFor matches
                    // to its id stops the scan and makes the whole action fail.
                    if (state != null &&
                            OpenShortcutWnd.isShortcutFor(app, s, state.id)) {
                        AppLog.logInfo(app, new StringBuilder().append("cannot exec the same profile shortcut in the same profile, #").append(state.id).toString());
                        sameProfile = true;
                        break;
                    }
                    Intent intent = s.intent;
                    ComponentName cn = intent.getComponent();
                    // Explicit intents are checked by their activity, the rest by the shortcut's
                    // package name; a missing component or package normally surfaces as
                    // NameNotFoundException, which the catch below handles.
                    if (cn != null) {
                        if (pkgMgr.getActivityInfo(cn, 0) != null) {
                            intents.add(intent);
                        } else {
                            failed = true;
                            AppLog.logInfo(app, "shortcut component(" + cn.flattenToShortString() +
                                    ") does not exist!");
                        }
                    } else {
                        String packageName = s.packageName;
                        if (pkgMgr.getPackageInfo(packageName, 0) != null) {
                            intents.add(intent);
                        } else {
                            failed = true;
                            AppLog.logInfo(app, "shortcut package(" + packageName +
                                    ") does not exist!");
                        }
                    }
                } catch (Exception e) {
                    // a lookup error marks the action as failed, the remaining shortcuts still run
                    failed = true;
                    BaseApp.reportException(
                            new StringBuilder().append("failed to get shortcut launch intent:").
                                    append(s.name).toString(), e);
                }
            }

            // Nothing is launched when a shortcut matched the current profile or when no shortcut
            // could be resolved.
            if (sameProfile || intents.size() == 0) {
                result = false;
            } else {
                // i counts successful launches only, so it also serves as the test for whether
                // every intent started.
                int i = 0;
                for (Intent intent: intents) {
                    // A 1000 ms pause comes before each launch that follows a successful one;
                    // while every earlier launch has failed, no pause happens.
                    if (i > 0) {
                        SysUtil.sleepIfNotMain(1000L);
                    }
                    try {
                        app.startActivity(intent);
                        ++i;
                    } catch (Exception e) {
                        BaseApp.reportException(
                                new StringBuilder().append("failed to launch shortcut: ").
                                        append(intent.toUri(0)).toString(), e);
                    }
                }
                // Success needs every shortcut resolved and every launch started; for example,
                // three resolved intents with one launch throwing leave i at 2 and make the result
                // false.
                if (failed || i != intents.size()) {
                    result = false;
                }
            }
        }
        // The outcome is logged even when there were no shortcuts at all.
        StringUtils.logResult(new StringBuilder().append("open shortcuts: ").append(shortcuts),
                result ? "": ", error",  (CoreApp) BaseApp.getInstance());
        return result;
    }

    @Override
    public String getName() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.action_launch_shortcuts);
    }

    @Override
    public void bindView(EditProfileWnd wnd, int position, EditProfileWnd lifecycleOwner, View view, Profile2 profile) {
        // type takes the list position; the view holder is created once per view and reused
        // afterwards through the view's tag.
        this.type = position;
        Object tag = view.getTag();
        if (!(tag instanceof TextActionViewHolder)) {
            tag = new TextActionViewHolder(wnd, lifecycleOwner, view);
            view.setTag(tag);
        }
        ((TextActionViewHolder) tag).bind(this, profile);
    }

    @Override
    public String getDescription() {
        if (AppHelpers.isNullOrEmpty(shortcuts)) {
            CoreApp app = (CoreApp) BaseApp.getInstance();
            return app.getString(R.string.not_specified);
        }
        // Shortcut names are joined through TextFormatter.joinLimited; an empty list already
        // returned the not-specified string above.
        ArrayList<String> arr = new ArrayList<>(shortcuts.size());
        for (AppShortcut shortcut: shortcuts) {
            arr.add(shortcut.name);
        }
        return TextFormatter.joinLimited(arr);
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            // "t" carries the same type tag that getKey returns; "sc" is written only when the
            // list exists, and any shortcut whose own toJson returns null is left out.
            obj.put("t", "osc");
            if (shortcuts != null) {
                JSONArray arr = new JSONArray();
                for (AppShortcut shortcut: shortcuts) {
                    JSONObject sub = shortcut.toJson();
                    if (sub != null) {
                        arr.put(sub);
                    }
                }
                obj.put("sc", arr);
            }
            return obj;
        } catch (JSONException e) {
            BaseApp.reportException("open shortcuts action", e);
        }
        // A null return tells the caller that serialisation failed.
        return null;
    }

    @Override
    public void onInit(PermissionSet permissions) {
        if (shortcuts != null) {
            for (AppShortcut shortcut : shortcuts) {
                // Call intents need CALL_PHONE; the overlay permission is added once per action,
                // not per shortcut, on Android 10 or newer when ColorUtilsHelper.shouldSkipCheck
                // holds.
                if (Intent.ACTION_CALL.equals(shortcut.intent.getAction())) {
                    permissions.addPermission("android.permission.CALL_PHONE");
                }
            }
            if (DeviceInfoUtils.isAndroid10OrNewer() &&
                    ColorUtilsHelper.shouldSkipCheck((CoreApp) BaseApp.getInstance())) {
                permissions.addPermission("android.permission.SYSTEM_ALERT_WINDOW");
            }
        }
    }

    @Override
    public String getKey() {
        return "osc";
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public boolean isRunnable() {
        return true;
    }

    @Override
    public String getLabel() {
        return "OpenShortcuts";
    }

    @Override
    public void appendLogDescription(final BaseApp app, final StringBuilder sb) {
        // Each shortcut is written as {name, package, action, uri}, separated by spaces, and the
        // entry ends with "$\n"; a null list writes "null".
        sb.append("OpenShortcuts").append(", ");
        if (shortcuts != null) {
            int i = 0;
            for (AppShortcut e: shortcuts) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append('{').append(e.name).
                        append(", ").append(e.packageName).
                        append(", ").append(e.intent.getAction()).
                        append(", ").append(e.intent.toUri(0)).
                        append('}');
                ++i;
            }
        } else {
            sb.append("null");
        }
        sb.append("$\n");
    }

    @Override
    public BaseAction invert() {
        return null;
    }

    @Override
    public BaseAction copy() {
        return null;
    }

    @Override
    public BaseAction parseJson(JSONObject mainJson) {
        BaseAction action;
        if (mainJson == null) {
            action = new OpenShortcutsAction();
        } else {
            try {
                ArrayList<AppShortcut> shortcuts = null;
                // Entries that AppShortcut.fromJson rejects are counted and logged, while a
                // non-object entry throws and reaches the catch; if every entry is rejected, the
                // empty list becomes null in the constructor.
                if (mainJson.has("sc")) {
                    JSONArray arr = mainJson.getJSONArray("sc");
                    final int len = arr.length();
                    shortcuts = new ArrayList<>(len);
                    int failed = 0;
                    for (int i = 0; i < len; i++) {
                        AppShortcut shortcut = null;
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj != null && (shortcut = AppShortcut.fromJson(obj)) != null) {
                            shortcuts.add(shortcut);
                        } else {
                            ++failed;
                        }
                    }
                    if (failed > 0) {
                        AppLog.logInfo((CoreApp) BaseApp.getInstance(),
                                new StringBuilder().append("open shortcuts: ").append("failed to restore ").append(failed).append(" shortcuts").toString());
                    }
                }
                action = new OpenShortcutsAction(shortcuts);
            } catch (JSONException e) {
                BaseApp.reportException("parse open shortcuts action", e);
                action = new OpenShortcutsAction();
            }
        }
        return action;
    }
}
