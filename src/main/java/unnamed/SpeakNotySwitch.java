package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

// ---------------------------
// Profile action that switches speaking of notifications on or off
// by storing the state in the "sn" preference.
// ---------------------------
public final class SpeakNotySwitch extends BaseToggleSetting {

    // ---------------------------
    // SpeakNotySwitch — constructor that sets the on/off state
    // ---------------------------
    public SpeakNotySwitch(boolean speakOn) {
        // This state is written by apply(), compared by invert() and read from the "so" JSON
        // field by parseJson.
        this.enabled = speakOn;
    }

    // ---------------------------
    // apply — persists the current on/off state to preferences,
    // logs the action, and returns success (always true)
    // ---------------------------
    @Override
    public final boolean apply() {
        final boolean value = this.enabled;
        final MultiProcessPreferencesProvider.ProcessPrefs prefs = VoiceReminderPrefs.getPrefs();
        // getClass() throws NullPointerException when getPrefs returned null. That failure happens
        // before a writer is built.
        prefs.getClass();
        final MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter batchWriter = new MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter(prefs);
        // Same "sn" key that readCurrent reads. The two must stay identical.
        batchWriter.putBoolean("sn", value);
        batchWriter.commit();
        final CoreApp coreApp = (CoreApp) BaseApp.getInstance();
        AppLog.logInfo(coreApp, "set speak noty " +
                (this.enabled ? "on" : "off") + ", ok");
        // Returns true whenever the commit call returns without throwing.
        return true;
    }

    // ---------------------------
    // getKey — stable internal key identifying this action type
    // ---------------------------
    @Override
    public final String getKey() {
        // "sns" is distinct from the preference key "sn" and the JSON field "so". None of them may
        // be swapped.
        return "sns";
    }

    // ---------------------------
    // getTitle — localized display title for this setting
    // ---------------------------
    @Override
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_speak_noty_switch);
    }

    // ---------------------------
    // bindView — populates the UI row using ViewHolder pattern
    //
    // Args:
    // - editor: the profile editor window
    // - position: list position for the row
    // - parent: parent window
    // - rowView: the view to bind data to
    // - actionData: the profile being edited
    // ---------------------------
    @Override
    public final void bindView(EditProfileWnd editor, int position,
                               EditProfileWnd parent, View rowView, Profile2 actionData) {
        this.type = position;
        Object viewHolder = rowView.getTag();
        // A recycled row keeps its holder only if the holder is of this type. A row last bound by
        // another action type gets a new holder.
        if (!(viewHolder instanceof TextActionViewHolder)) {
            viewHolder = new TextActionViewHolder(editor, parent, rowView);
            rowView.setTag(viewHolder);
        }
        ((TextActionViewHolder) viewHolder).bind(this, actionData);
    }

    // ---------------------------
    // getName — stable internal identifier for serialization
    // ---------------------------
    @Override
    public final String getTypeName() {
        return "SpeakNotySwitch";
    }

    // ---------------------------
    // addPermissions — declares notification listener and phone-state permissions
    // ---------------------------
    @Override
    public final void addPermissions(PermissionSet permissions) {
        permissions.addPermission("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
        permissions.addPermission("android.permission.READ_PHONE_STATE");
    }

    // ---------------------------
    // isAvailable — requires both device checks to pass
    // ---------------------------
    @Override
    public final boolean isSupported() {
        // Both checks are needed: notification-access support and a text-to-speech engine.
        return NotificationAccess.isSupportedDevice() &&
                DeviceUtils2.hasTextToSpeech();
    }

    // ---------------------------
    // fromJson — deserializes a SpeakNotySwitch from a JSON object;
    // defaults to off for null input or corrupt JSON
    //
    // Args:
    // - json: the JSONObject to parse; may be null
    // Returns:
    // - BaseAction: the deserialized SpeakNotySwitch instance
    // ---------------------------
    @Override
    public final BaseAction parseJson(JSONObject json) {
        SpeakNotySwitch switchObj;
        if (json == null) {
            switchObj = new SpeakNotySwitch(false);
        } else {
            try {
                // getBoolean throws JSONException when "so" is missing or not a boolean. That path
                // reports the error and falls back to off.
                final boolean value = json.getBoolean("so");
                switchObj = new SpeakNotySwitch(value);
            } catch (JSONException e) {
                BaseApp.reportException("parse speak noty", e);
                switchObj = new SpeakNotySwitch(false);
            }
        }
        return switchObj;
    }

    // ---------------------------
    // readCurrent — reads the current enabled state from preferences;
    // returns a new SpeakNotySwitch instance if the state differs from this one,
    // or null if it matches
    //
    // Returns:
    // - BaseAction: new SpeakNotySwitch with current state, or null if unchanged
    // ---------------------------
    @Override
    public final BaseAction invert() {
        // Defaults to false when "sn" has never been written.
        final boolean currentValue =
                VoiceReminderPrefs.getPrefs().getBoolean("sn", false);
        // Null means the stored state already equals this action's state. Otherwise a new action
        // carrying the stored value is returned.
        if (currentValue != this.enabled) {
            return new SpeakNotySwitch(currentValue);
        }
        return null;
    }
}
