/*
 * Profile action that reboots or shuts down the device through a root command, with JSON
 * persistence and an editor row. The reboot flag picks the mode and defaults to reboot for the
 * no-argument constructor and for missing or unreadable JSON. isEnabled checks isRunnable, builds
 * one command from a format text cached in DeviceTasks, and hands the command to
 * DeviceTasks.RebootOrShutdownTask. The result and the log only tell whether that task was
 * started.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class RebootAction extends BaseAction {
    public boolean reboot;

    public RebootAction() {
        this(true);
    }

    public RebootAction(boolean z) {
        this.reboot = z;
    }

    @Override
    public final String getKey() {
        return "rbs";
    }

    @Override
    public final Feature getCondition() {
        return Feature.root();
    }

    @Override
    public final String getLabel() {
        return "Reboot";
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
    public final boolean isRunnable() {
        // Both the root-access preference and PrefWnd's cached flag must hold; getCondition
        // separately declares the root feature requirement.
        return PrefWnd.isRootAccessEnabled((CoreApp) BaseApp.getInstance()) && PrefWnd.getCachedFlag();
    }

    @Override
    public final void appendLogDescription(BaseApp coreApp, StringBuilder stringBuilder) {
        stringBuilder.append("Reboot");
        stringBuilder.append(", ");
        stringBuilder.append(this.reboot ? "reboot" : "shutdown");
        stringBuilder.append("$\n");
    }

    @Override
    public final boolean isEnabled() {
        boolean z = false;
        boolean z2 = this.reboot;
        if (isRunnable()) {
            CoreApp coreApp = (CoreApp) BaseApp.getInstance();
            // the command template is loaded once and cached; empty when unavailable
            if (DeviceTasks.cachedText == null) {
                String template = null;
                try {
                    template = Base642.decode("");
                } catch (Exception e) {
                }
                DeviceTasks.cachedText = template == null ? "" : template;
            }
            // An empty cached text means no command can be built, so nothing runs and the result
            // stays false. The check repeats on every call, but the cache is filled only once.
            if (DeviceTasks.cachedText.length() != 0) {
                // The mode word is substituted into the format with Locale.US, so the device
                // locale cannot change how the command text is formatted; the task receives the
                // command as a one-element array.
                String[] commands = {String.format(Locale.US, DeviceTasks.cachedText, z2 ? "reboot" : "shutdown")};
                new DeviceTasks.RebootOrShutdownTask(coreApp, z2).execute(commands);
                // True here only means the task was started; its outcome is not waited for.
                z = true;
            }
        }
        CoreApp app = (CoreApp) BaseApp.getInstance();
        StringUtils.logResult(new StringBuilder("reboot: ").append(this.reboot ? "reboot" : "shutdown"), z ? "" : ", error", app);
        return z;
    }

    @Override
    public final BaseAction parseJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return new RebootAction();
        }
        try {
            // getBoolean throws when "rs" is missing or cannot be read as a boolean, and that case
            // is reported and falls back to a reboot action.
            return new RebootAction(jSONObject.getBoolean("rs"));
        } catch (JSONException e) {
            BaseApp.reportException("parse reboot", e);
            return new RebootAction();
        }
    }

    @Override
    public final boolean isDisplayable() {
        return false;
    }

    @Override
    public final void bindView(EditProfileWnd editProfileWnd, int i, EditProfileWnd editProfileWnd2, View view, Profile2 profile2) {
        this.type = i;
        Object tag = view.getTag();
        if (!(tag instanceof VibrateOptionsItem)) {
            VibrateOptionsItem vibrateOptionsItem = new VibrateOptionsItem(editProfileWnd, editProfileWnd2, view);
            tag = vibrateOptionsItem;
            // The row offers reboot and shutdown with values 1 and 2, and how the chosen value
            // sets the flag is left to VibrateOptionsItem. The entries are set only when the
            // holder is first created.
            vibrateOptionsItem.setEntriesAndValues(new CharSequence[]{editProfileWnd.getString(R.string.reboot), editProfileWnd.getString(R.string.shutdown)}, new int[]{1, 2});
            view.setTag(tag);
        }
        ((VibrateOptionsItem) tag).bind(this, profile2);
    }

    @Override
    public final String getName() {
        return BaseApp.getInstance().getString(R.string.action_reboot);
    }

    @Override
    public final String getDescription() {
        return BaseApp.getInstance().getString(this.reboot ? R.string.reboot : R.string.shutdown);
    }

    @Override
    public final JSONObject toJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("t", getKey());
            // "rs" is the key parseJson reads back, so a saved action keeps its mode when
            // reloaded.
            jSONObject.put("rs", this.reboot);
            return jSONObject;
        } catch (JSONException e) {
            BaseApp.reportException("reboot", e);
            return null;
        }
    }
}
