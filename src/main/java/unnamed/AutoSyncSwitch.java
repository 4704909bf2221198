/*
 * Turns automatic account sync on or off for the whole device, logs whether that worked, rebuilds
 * itself from its stored JSON, and through invert gives the switch that restores the current
 * setting.
 */
package unnamed;

import android.content.ContentResolver;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toggle for the automatic sync of accounts (ContentResolver master sync); stored as
 * {"t": "ass", "so": enabled}.
 */
public final class AutoSyncSwitch extends BaseToggleSetting {
    public AutoSyncSwitch(boolean on) {
        this.enabled = on;
    }

    @Override
    public boolean apply() {
        // Stays false when setting sync throws, so apply reports failure and the log line ends in
        // ", error".
        boolean ret = false;
        try {
            ContentResolver.setMasterSyncAutomatically(this.enabled);
            ret = true;
        } catch (Exception e) {
            BaseApp.reportException("set auto sync", e);
        }
        StringUtils.logResult(new StringBuilder("set auto sync ").append(this.enabled ? "on" : "off"), ret ? ", ok" : ", error", (CoreApp) BaseApp.getInstance());
        return ret;
    }

    @Override
    public String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_auto_sync_switch);
    }

    @Override
    public String getTypeName() {
        return "AutoSyncSwitch";
    }

    @Override
    public String getKey() {
        return "ass";
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        // A missing object, or a missing or unreadable "so", gives a switch that turns sync off.
        if (json == null) {
            return new AutoSyncSwitch(false);
        }
        try {
            return new AutoSyncSwitch(json.getBoolean("so"));
        } catch (JSONException e) {
            BaseApp.reportException("parse auto sync", e);
            return new AutoSyncSwitch(false);
        }
    }

    @Override
    public BaseAction invert() {
        // When the current setting already equals enabled there is nothing to undo and the result
        // is null; with sync off and enabled true, the result is a switch that turns sync off
        // again.
        boolean now = ContentResolver.getMasterSyncAutomatically();
        return now != this.enabled ? new AutoSyncSwitch(now) : null;
    }
}
