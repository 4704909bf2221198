/*
 * Profile action that opens a list of apps one after another, with JSON persistence and an editor
 * row. isEnabled resolves a launch intent for each stored package, with the ":home_app" entry
 * resolving to the home screen. It then hands the list to launchApps, which runs one task per
 * intent on the ActionWorkers executor and chains the next one from each task's onFinish. Within
 * this class the second list is used only for confirmability, the description text and saving.
 * parseJson accepts either single "p"/"a" keys or "ps"/"as" arrays, while toJson writes only the
 * array form.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenAppsAction extends BaseAction {
    public ArrayList<String> activityNames;
    public ArrayList<String> packageNames;

    public OpenAppsAction() {
        this(null, null);
    }

    public OpenAppsAction(ArrayList<String> arrayList, ArrayList<String> arrayList2) {
        // Empty lists are stored as null, so later checks on either list only have to test for
        // null; nothing ties the two lists' lengths together.
        this.packageNames = (arrayList == null || arrayList.size() == 0) ? null : arrayList;
        this.activityNames = (arrayList2 == null || arrayList2.size() == 0) ? null : arrayList2;
    }

    @Override
    public final String getKey() {
        return "oa";
    }

    @Override
    public final String getLabel() {
        return "OpenApps";
    }

    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final BaseAction copy() {
        return null;
    }

    @Override
    public final void onInit(PermissionSet permissionUtils) {
        // The overlay permission is added only when apps are configured, isAndroid10OrNewer()
        // returns true and ColorUtilsHelper.shouldSkipCheck holds; if any of these fails, nothing
        // is added.
        if (this.packageNames != null && DeviceInfoUtils.isAndroid10OrNewer() && ColorUtilsHelper.shouldSkipCheck((CoreApp) BaseApp.getInstance())) {
            permissionUtils.addPermission("android.permission.SYSTEM_ALERT_WINDOW");
        }
    }

    @Override
    public final boolean isRunnable() {
        return ColorUtilsHelper.shouldSkipCheck((CoreApp) BaseApp.getInstance());
    }

    @Override
    public final boolean isConfirmable() {
        // A null or empty second list gives false before the runnable check is even made.
        if (AppHelpers.isNullOrEmpty(this.activityNames)) {
            return false;
        }
        return isRunnable();
    }

    @Override
    public final void appendLogDescription(BaseApp coreApp, StringBuilder stringBuilder) {
        stringBuilder.append("OpenApps");
        stringBuilder.append(", ");
        stringBuilder.append(this.packageNames);
        stringBuilder.append("$\n");
    }

    @Override
    public final boolean isEnabled() {
        boolean z = false;
        ArrayList<String> arrayList = this.packageNames;
        // If this gate fails the result stays false; if it passes with no packages, the action
        // counts as done without launching anything.
        if (ColorUtilsHelper.shouldSkipCheck((CoreApp) BaseApp.getInstance())) {
            if (arrayList == null || arrayList.size() == 0) {
                z = true;
            } else {
                CoreApp coreApp = (CoreApp) BaseApp.getInstance();
                PackageManager packageManager = coreApp.getPackageManager();
                ArrayList<Intent> arrayList2 = new ArrayList<>();
                boolean failed = false;
                // Each package becomes one intent, in list order. A package with no launch intent
                // is logged and marks the run as failed, but the remaining packages are still
                // collected.
                for (String str : arrayList) {
                    try {
                        Intent launchIntentForPackage;
                        if (str.equals(":home_app")) {
                            // The ":home_app" marker builds a MAIN/HOME intent and keeps it only
                            // if some activity resolves it. It carries no component, so launch
                            // logs show "null" for it.
                            launchIntentForPackage = new Intent("android.intent.action.MAIN");
                            launchIntentForPackage.addCategory("android.intent.category.HOME");
                            if (packageManager.resolveActivity(launchIntentForPackage, 0) != null) {
                                launchIntentForPackage.addFlags(268435456);
                                arrayList2.add(launchIntentForPackage);
                            } else {
                                // flagged before logging so a failing log call still counts as a failure
                                failed = true;
                                AppLog.logInfo(coreApp, "failed to find home app!");
                            }
                        } else {
                            launchIntentForPackage = packageManager.getLaunchIntentForPackage(str);
                            if (launchIntentForPackage != null) {
                                launchIntentForPackage.addFlags(268435456);
                                arrayList2.add(launchIntentForPackage);
                            } else {
                                failed = true;
                                AppLog.logInfo(coreApp, "failed to find " + str + " app!");
                            }
                        }
                    } catch (Exception exception) {
                        // An exception here is reported and that package is skipped without
                        // setting failed, so the run can still return true if the other intents
                        // were found.
                        BaseApp.reportException("failed to get launch intent:" + str, exception);
                    }
                }
                // Nothing is launched and the result stays false when no intent was collected.
                // Otherwise launchApps starts at index 0 with no delay and only schedules the
                // work, so true means no lookup was flagged as failed, not that every app actually
                // started. Example: for packages [a, b] where b has no launch intent, only a is
                // launched and false is returned.
                if (arrayList2.size() != 0) {
                    ActionExecutors.ActionWorkers.runQueued();
                    launchApps(coreApp, arrayList2, 0, 0);
                    int size = arrayList2.size();
                    if (!failed && size == arrayList2.size()) {
                        z = true;
                    }
                }
            }
        }
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // Logs the package list, with ", error" appended whenever the result is false, whichever
        // branch produced it.
        StringUtils.logResult(new StringBuilder("open apps: ").append(this.packageNames), z ? "" : ", error", app);
        return z;
    }

    /**
     * Launches arrayList.get(i) in a task on the ActionWorkers executor after delay j; that task's
     * onFinish schedules index i + 1 with delay 2000, so the apps open one by one. Example with
     * three intents: index 0 runs at once, indexes 1 and 2 each follow after a 2000 delay, and
     * once index 2 finishes the worker is cleared. i must be a valid index into the list.
     */
    public static void launchApps(final Context context, ArrayList<Intent> arrayList, final int i, long j) {
        final ArrayList<Intent> arrayList2 = arrayList;
        TaskRunner.TaskListener listener = new TaskRunner.TaskListener() {
            @Override
            public final void onStart() {
                Intent intent = (Intent) arrayList2.get(i);
                context.startActivity(intent);
                ComponentName component = intent.getComponent();
                AppLog.logInfo(context, "app [" + (component == null ? "null" : component.flattenToShortString()) + "] opened");
            }

            @Override
            public final void onError(Task3 task, Exception exception) {
                // The failure is reported with the intent's component in short form, or with
                // "null" when the intent has none.
                ComponentName component = ((Intent) arrayList2.get(i)).getComponent();
                BaseApp.reportException("failed to launch app:" + (component == null ? "null" : component.flattenToShortString()), exception);
            }

            @Override
            public final void onSuccess() {
            }

            @Override
            public final void onCancel() {
            }

            @Override
            public final void onFinish() {
                // The last index is size − 1. Below it the next intent is scheduled; at it the
                // worker is cleared, so clearWorker is reached from the last task of the chain.
                int size = arrayList2.size() - 1;
                int index = i;
                if (index < size) {
                    OpenAppsAction.launchApps(context, arrayList2, index + 1, 2000);
                } else {
                    ActionExecutors.ActionWorkers.clearWorker();
                }
            }
        };
        // Both branches call runQueued and then executeTask and differ only in the delay they
        // pass: j when positive, otherwise 0, so a negative j means no delay.
        if (j > 0) {
            ActionExecutors.ActionWorkers.runQueued();
            TaskRunner.executeTask(ActionExecutors.ActionWorkers.getExecutor(), new ActionExecutors.ActionWorkers.ForwardingCallback(listener), j);
            return;
        }
        ActionExecutors.ActionWorkers.runQueued();
        TaskRunner.executeTask(ActionExecutors.ActionWorkers.getExecutor(), new ActionExecutors.ActionWorkers.ForwardingCallback(listener), 0);
    }

    @Override
    public final BaseAction parseJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return new OpenAppsAction();
        }
        try {
            ArrayList<String> arrayList = null;
            ArrayList<String> arrayList3 = null;
            // Single-app form: "p" holds one package and "a" its display name. optString gives an
            // empty string for a missing "a", and an empty "p" leaves both lists null.
            if (jSONObject.has("p")) {
                String optString;
                String string;
                if (jSONObject.has("p")) {
                    optString = jSONObject.optString("p");
                } else {
                    optString = null;
                }
                string = jSONObject.optString("a");
                if (!TextUtils.isEmpty(optString)) {
                    arrayList = new ArrayList<>(1);
                    arrayList.add(optString);
                    arrayList3 = new ArrayList<>(1);
                    arrayList3.add(string);
                }
            } else if (jSONObject.has("ps") && jSONObject.has("as")) {
                JSONArray jSONArray = jSONObject.getJSONArray("ps");
                int length = jSONArray.length();
                arrayList = new ArrayList<>(length);
                for (int i2 = 0; i2 < length; i2++) {
                    arrayList.add(jSONArray.getString(i2));
                }
                jSONArray = jSONObject.getJSONArray("as");
                int length2 = jSONArray.length();
                arrayList3 = new ArrayList<>(length2);
                for (int i = 0; i < length2; i++) {
                    arrayList3.add(jSONArray.getString(i));
                }
            }
            return new OpenAppsAction(arrayList, arrayList3);
        } catch (JSONException e) {
            // A malformed entry, such as "ps" not being a JSON array, is reported and yields an
            // action with no apps rather than a partly filled one.
            BaseApp.reportException("parse open apps action", e);
            return new OpenAppsAction();
        }
    }

    @Override
    public final boolean isDisplayable() {
        return false;
    }

    @Override
    public final boolean isSuppressed() {
        return true;
    }

    @Override
    public final void bindView(EditProfileWnd editProfileWnd, int i, EditProfileWnd editProfileWnd2, View view, Profile2 profile2) {
        // The view's tag caches a TextActionViewHolder, so a view already tagged reuses its
        // holder; a missing or different tag is replaced before binding.
        this.type = i;
        Object tag = view.getTag();
        if (!(tag instanceof TextActionViewHolder)) {
            tag = new TextActionViewHolder(editProfileWnd, editProfileWnd2, view);
            view.setTag(tag);
        }
        ((TextActionViewHolder) tag).bind(this, profile2);
    }

    @Override
    public final String getName() {
        return BaseApp.getInstance().getString(R.string.action_apps);
    }

    @Override
    public final String getDescription() {
        if (AppHelpers.isNullOrEmpty(this.activityNames)) {
            return BaseApp.getInstance().getString(R.string.not_specified);
        }
        return TextFormatter.joinLimited(this.activityNames);
    }

    @Override
    public final JSONObject toJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("t", getKey());
            // Lists are written only when both are non-null, so an action holding only one list
            // saves just its key and reloads with no apps. A single-app record loaded from "p"/"a"
            // is saved back in the array form.
            if (!(this.packageNames == null || this.activityNames == null)) {
                jSONObject.put("ps", new JSONArray(this.packageNames));
                jSONObject.put("as", new JSONArray(this.activityNames));
            }
            return jSONObject;
        } catch (JSONException e) {
            BaseApp.reportException("open apps action", e);
            return null;
        }
    }
}
