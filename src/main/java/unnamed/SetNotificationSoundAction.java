/*
 * Profile action that sets the device's default sound for ringtone type 2 to a stored URI string.
 * isValid performs the actual write, and getDefaultSoundUri reads the current value. copy and
 * parseJson use that reading to capture the sound the device has at that moment, and onInit adds
 * the settings-write permission the write needs.
 */
package unnamed;

import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONObject;

public final class SetNotificationSoundAction extends SoundUriAction {
    public SetNotificationSoundAction(String str) {
        super(str);
        // Every instance sets the inherited silent field to true, including the ones made by copy
        // and parseJson.
        this.silent = true;
    }

    @Override
    public final String getKey() {
        return "snsa";
    }

    @Override
    public final String getName() {
        return BaseApp.getInstance().getString(R.string.action_notification_sound);
    }

    @Override
    public final String getLogName() {
        return "set notification sound";
    }

    @Override
    public final String getLabel() {
        return "SetNotificationSound";
    }

    @Override
    public final boolean isValid(String str) {
        CoreApp coreApp = (CoreApp) BaseApp.getInstance();
        // An empty string clears the default by passing a null URI. The return value says only
        // whether the write threw, and a thrown exception is reported before false is returned.
        Uri uri = TextUtils.isEmpty(str) ? null : Uri.parse(str);
        try {
            RingtoneManager.setActualDefaultRingtoneUri(coreApp, 2, uri);
            return true;
        } catch (Exception e) {
            BaseApp.reportException("set notification sound", e);
            return false;
        }
    }

    public static String getDefaultSoundUri() {
        try {
            Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri((CoreApp) BaseApp.getInstance(), 2);
            if (actualDefaultRingtoneUri != null) {
                return actualDefaultRingtoneUri.toString();
            }
        } catch (Exception unused) {
        }
        // A null URI or any exception gives an empty string, so callers never get null.
        return "";
    }

    @Override
    public final void onInit(PermissionSet permissionUtils) {
        permissionUtils.addPermission("android.permission.WRITE_SETTINGS");
        // The storage read permission is added only when PrefWnd.isAndroidQOrLater() returns
        // false.
        if (!PrefWnd.isAndroidQOrLater()) {
            permissionUtils.addPermission("android.permission.READ_EXTERNAL_STORAGE");
        }
    }

    @Override
    public final BaseAction copy() {
        String defaultSoundUri = getDefaultSoundUri();
        String str = "";
        if (defaultSoundUri == null) {
            defaultSoundUri = str;
        }
        // A null stored URI compares as empty. Example: device default A and stored B gives a new
        // action holding A, while equal values give null, meaning there is nothing to capture.
        if (!defaultSoundUri.equals(this.uri != null ? this.uri : str)) {
            return new SetNotificationSoundAction(defaultSoundUri);
        }
        return null;
    }

    @Override
    public final BaseAction parseJson(JSONObject jSONObject) {
        // Only a null object falls back to the current device default. A missing "su" gives an
        // empty string from optString, which isValid later turns into a null URI.
        String optString = jSONObject != null ? jSONObject.optString("su") : null;
        if (optString == null) {
            optString = getDefaultSoundUri();
        }
        return new SetNotificationSoundAction(optString);
    }
}
