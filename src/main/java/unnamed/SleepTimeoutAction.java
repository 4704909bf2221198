/*
 * A profile action that sets the system screen-off timeout. It holds a timeout in milliseconds,
 * 15000 by default, and writes it into system settings when isEnabled runs. It requests
 * WRITE_SETTINGS, serializes to JSON under the keys t and to, and binds a cached editor view. copy
 * captures the current system value when that value differs from the stored one.
 */
package unnamed;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;


import org.json.JSONException;
import org.json.JSONObject;

public final class SleepTimeoutAction extends BaseAction {
    /**
     * Returned by getKey and written as the "t" key in toJson.
     */
    static final String TYPE = "spt";
    
    public long timeoutMs;

    public SleepTimeoutAction() {
        this(15000L);
    }
    
    public SleepTimeoutAction(long timeoutMs) {
        super();
        this.timeoutMs = timeoutMs;
    }
    
    @Override
    public final String getKey() {
        return TYPE;
    }

    @Override
    public final String getName() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.action_sleep_timeout);
    }

    @Override
    public final String getDescription() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        return TimeFormat.formatDuration(app, timeoutMs, 0,
                Integer.MAX_VALUE);
    }

    @Override
    public final String getLabel() {
        return "SleepTimeout"; //$NON-NLS-1$
    }

    @Override
    public final boolean isRunnable() {
        return true;
    }

    /**
     * Each call writes the setting as a side effect and returns whether the write succeeded. Any
     * Throwable is reported and leaves the result false.
     */
    @Override
    public final boolean isEnabled() {
        boolean succ = false;
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final ContentResolver cr = app.getContentResolver();
        try {
            succ = Settings.System.putLong(cr,
                    Settings.System.SCREEN_OFF_TIMEOUT, timeoutMs);
        } catch (Throwable t) {
            BaseApp.reportException("set sleep timeout", t);
        }
        final StringBuilder s = new StringBuilder(64);
        s.append("set sleep timeout: ");
        s.append(TimeFormat.formatDuration((CoreApp) BaseApp.getInstance(), timeoutMs, 0,
                Integer.MAX_VALUE));
        // The log line gets ", error" only when putLong returned false or threw.
        AppLog.appendAndLog(s, succ ? "" : ", error", app);
        return succ;
    }

    @Override
    public final void onInit(PermissionSet set) {
        set.addPermission(android.Manifest.permission.WRITE_SETTINGS);
    }

    @Override
    public final BaseAction parseJson(JSONObject jsonObject) {
        // A null object gives the default 15000 ms action. A missing or non-numeric "to" key is
        // reported and also falls back to that default.
        if (null == jsonObject) {
            return new SleepTimeoutAction();
        }
        try {
            long timeout = jsonObject.getLong("to"); //$NON-NLS-1$
            return new SleepTimeoutAction(timeout);
        } catch (JSONException e) {
            BaseApp.reportException("parse sleep timeout", e);
        }
        return new SleepTimeoutAction();
    }

    /**
     * Reads the current system timeout and returns a new action holding it when it differs from
     * this action's value, otherwise null. For example, stored 30000 and system 60000 gives a new
     * 60000 action. If the read fails, the value stays 15000, so an action holding 15000 then
     * returns null.
     */
    @Override
    public final BaseAction copy() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final ContentResolver cr = app.getContentResolver();
        long timeout = 15000L;
        try {
            timeout = Settings.System.getLong(cr,
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Throwable t) {
            BaseApp.reportException("get sleep timeout", t);
        }
        if (timeout != timeoutMs) {
            return new SleepTimeoutAction(timeout);
        }
        return null;
    }

    @Override
    public final void bindView(EditProfileWnd owner, int typeId, EditProfileWnd host,
            View views, Profile2 profile) {
        // One editor is created per view and cached in its tag. Later binds reuse it and only
        // rebind this action and the profile.
        this.type = typeId;
        Object tag = views.getTag();
        if (!(tag instanceof SleepTimeoutEditor)) {
            SleepTimeoutEditor editor = new SleepTimeoutEditor(owner, host, views);
            tag = editor;
            long[] timeouts = SleepTimeoutEditor.getTimeoutValues();
            CharSequence[] entries = new CharSequence[timeouts.length];
            // Each label is formatted from the timeout at the same index, so entries and values
            // line up.
            for (int i = 0; i < entries.length; ++i) {
                entries[i] = TimeFormat.formatDuration(owner,
                        timeouts[i], 0, Integer.MAX_VALUE);
            }
            editor.entries = entries;
            editor.selectIndex(0);
            views.setTag(tag);
        }
        ((SleepTimeoutEditor) tag).bind(this, profile);
    }

    @Override
    public final JSONObject toJson() {
        try {
            final JSONObject root = new JSONObject();
            root.put("t", TYPE); //$NON-NLS-1$
            root.put("to", timeoutMs); //$NON-NLS-1$
            return root;
        } catch (JSONException e) {
            BaseApp.reportException("sleep timeout", e);
        }
        // Null is returned only when a put throws a JSONException.
        return null;
    }

    @Override
    public final void appendLogDescription(BaseApp app, StringBuilder buf) {
        buf.append(getLabel());
        buf.append(", "); //$NON-NLS-1$
        buf.append(timeoutMs);
        // Produces, for example, "SleepTimeout, 15000ms$" followed by a newline.
        buf.append("ms$\n"); //$NON-NLS-1$
    }
}
