/*
 * Action that sets the device's default phone ringtone from a stored URI. parseJson reads the URI
 * from the "su" key and falls back to the current default only when no JSON is given. isValid is
 * what actually writes the setting, and copy builds an action holding the current default. Both
 * writing and running require telephony.
 */
package unnamed;

import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;


import org.json.JSONObject;

public final class SetPhoneRingtoneAction extends SoundUriAction {

    @Override
    public final BaseAction parseJson(JSONObject json) {
        String uri;
        if (json != null) {
            // optString returns an empty string, not null, when the key is missing, so a missing
            // key gives an empty URI.
            uri = json.optString("su");
        } else {
            uri = null;
        }
        String value = uri == null ? getDefaultRingtoneUri() : uri;
        return new SetPhoneRingtoneAction(value);
    }

    public static String getDefaultRingtoneUri() {
        String defRingtone = "";
        try {
            // Type 1 is RingtoneManager.TYPE_RINGTONE. An empty string is returned when there is
            // no default or reading fails.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri((CoreApp) BaseApp.getInstance(), 1);
            if (uri != null) {
                defRingtone = uri.toString();
            }
        } catch (Exception ignored) {
        }
        return defRingtone;
    }

    public SetPhoneRingtoneAction(String uri) {
        super(uri);
        silent = true;
    }

    @Override
    public final BaseAction copy() {
        String defRingtone = getDefaultRingtoneUri();
        if (defRingtone == null) {
            defRingtone = "";
        }
        String uri = this.uri;
        // Returns null when this action already targets the current default, for example when both
        // are empty.
        if (defRingtone.equals(uri != null ? uri : "")) {
            return null;
        }
        return new SetPhoneRingtoneAction(defRingtone);
    }

    @Override
    public final String getLabel() {
        return "SetRingtone";
    }

    @Override
    public final String getName() {
        {
            CoreApp context = (CoreApp) BaseApp.getInstance();
            {
                return context.getString(R.string.action_phone_ringtone);
            }
        }
    }

    @Override
    public final String getLogName() {
        return "set phone ringtone";
    }

    @Override
    public final String getKey() {
        return "srta";
    }

    @Override
    public final boolean isValid(String uri) {
        if (!DeviceTelephony.hasTelephony()) {
            return false;
        }
        CoreApp context = (CoreApp) BaseApp.getInstance();
        try {
            // An empty URI is written as null, meaning no ringtone; any failure is reported and
            // gives false.
            RingtoneManager.setActualDefaultRingtoneUri(context, 1,
                    TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
            return true;
        } catch (Exception e) {
            BaseApp.reportException("set phone ringtone", e);
            return false;
        }
    }

    @Override
    public final boolean isRunnable() {
        return DeviceTelephony.hasTelephony();
    }

    @Override
    public final void onInit(PermissionSet ps) {
        ps.addPermission("android.permission.WRITE_SETTINGS");
        // Storage read permission is requested only when isAndroidQOrLater is false.
        if (!PrefWnd.isAndroidQOrLater()) {
            ps.addPermission("android.permission.READ_EXTERNAL_STORAGE");
        }
    }
}
