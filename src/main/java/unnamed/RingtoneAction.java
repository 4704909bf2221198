/*
 * Profile action whose payload is a sound URI, identified by key "rta" and priority 2. parseJson
 * reads the URI from the "su" field. isValid accepts an empty value outright, and hands any
 * non-empty value, parsed as a URI, to the shared sound player's ringtone-play task.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.lorsaza.gphone.aprofile.R;

import org.json.JSONObject;

/**
 * 播放铃声
 */
public final class RingtoneAction extends SoundUriAction {

    public RingtoneAction() {
        super("");
    }

    public RingtoneAction(String soundUri) {
        super(soundUri);
    }

    @Override
    public String getName() {
        return BaseApp.getInstance().getString(R.string.action_ringtone);
    }

    @Override
    public String getKey() {
        return "rta";
    }

    @Override
    public String getLogName() {
        return "play ringtone";
    }

    @Override
    public String getLabel() {
        return "Ringtone";
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public BaseAction copy() {
        return null;
    }

    @Override
    public boolean isValid(String v) {
        // An empty URI counts as valid, and nothing is posted to the player.
        if (TextUtils.isEmpty(v)) {
            return true;
        }
        SoundPlayer player = SoundPlayer.SoundPlayerHolder.instance;
        boolean valid = true;
        if (TextUtils.isEmpty(v)) {
            valid = false;
        } else {
            // The value is parsed as a URI and posted with no delay to the ringtone-play handler
            // of the singleton player, so checking a value also hands it to that handler.
            Uri uri = Uri.parse(v);
            SoundPlayer.Handlers playback = player.handlers;
            ToggleState.DISABLED.postDelayedWithToken(playback.ringtonePlay, uri, 0L);
        }
        return valid;
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public BaseAction parseJson(JSONObject action) {
        RingtoneAction ret;
        String su;
        if (action != null) {
            // optString gives an empty string, not null, for a missing field, so any non-null
            // object takes the one-argument constructor; su is null only when action is null.
            su = action.optString("su");
        } else {
            su = null;
        }
        if (su != null) {
            ret = new RingtoneAction(su);
        } else {
            ret = new RingtoneAction();
        }
        return ret;
    }
}
