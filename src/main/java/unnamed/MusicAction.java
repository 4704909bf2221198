/*
 * Represents a profile action that plays a chosen music item, stored as a uri and a display title.
 * Its JSON form uses type "msa", with "su" for the uri and "st" for the title, and parseJson
 * rebuilds an action from it. isEnabled posts the play task for the uri to the shared
 * SoundPlayer's handler and logs the outcome. canRunInBackground re-posts the player's stop task
 * when a player exists. An empty uri means nothing is chosen: the action is then not confirmable,
 * plays nothing and shows a "not specified" text.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class MusicAction extends BaseAction {

    /**
     * An empty uri means no music is chosen. Every emptiness check here uses TextUtils.isEmpty, so
     * null counts as empty too.
     */
    public String uri;
    /**
     * The title is shown for a set uri, and parseJson fills it with the uri when none is stored.
     */
    public String title;

    public MusicAction() {
        this("", "");
    }

    public MusicAction(String uri, String title) {
        this.uri = uri;
        this.title = title;
    }

    @Override
    public final String getLabel() {
        return "Music";
    }

    @Override
    public final void appendLogDescription(BaseApp context, StringBuilder sb) {
        // The log line ends with "$" and a newline after the uri.
        sb.append("Music").append(", ").append(uri).append("$\n");
    }

    @Override
    public final boolean isRunnable() {
        return true;
    }

    /**
     * Acts only when the shared player has a media player: it removes any pending stop task from
     * the handler and posts it again to run next. It returns true in every case.
     */
    @Override
    public final boolean canRunInBackground() {
        SoundPlayer player = SoundPlayer.SoundPlayerHolder.instance;
        // restart the player's stop task
        if (player.mediaPlayer != null) {
            SoundPlayer.Handlers controller = player.handlers;
            MainThreadHandler handler = ToggleState.DISABLED;
            StopMusicTask stopTask = controller.musicStop;
            handler.removeCallbacks(stopTask);
            handler.post(stopTask);
        }
        return true;
    }

    @Override
    public final boolean isDisplayable() {
        return false;
    }

    @Override
    public final String getName() {
        return ((CoreApp)BaseApp.getInstance()).getString(R.string.action_music);
    }

    @Override
    public final boolean isConfirmable() {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        return isRunnable();
    }

    /**
     * Playback starts here: with a uri, the play task is posted with the uri as its token and zero
     * delay. It returns false only for an empty uri, and it logs in both cases.
     */
    @Override
    public final boolean isEnabled() {
        boolean success;
        if (TextUtils.isEmpty(uri)) {
            success = false;
        } else {
            SoundPlayer player = SoundPlayer.SoundPlayerHolder.instance;
            if (!TextUtils.isEmpty(uri)) {
                SoundPlayer.Handlers controller = player.handlers;
                ToggleState.DISABLED.postDelayedWithToken(controller.musicPlay, uri, 0L);
            }
            success = true;
        }
        CoreApp app = (CoreApp)BaseApp.getInstance();
        // The log shows "not specified" for an empty uri and appends ", error" when nothing was
        // played.
        AppLog.appendAndLog(new StringBuilder("music: ").append(TextUtils.isEmpty(uri) ? "not specified" : uri),
                success ? "" : ", error", app);
        return success;
    }

    @Override
    public final String getDescription() {
        Context context = (CoreApp)BaseApp.getInstance();
        if (TextUtils.isEmpty(uri)) {
            return context.getString(R.string.not_specified);
        }
        return title;
    }

    /**
     * If the title equals the uri, only the uri is shown; otherwise the title and uri go on two
     * lines. For example, title "Song" and uri "a.mp3" give "Song", a newline, then "a.mp3".
     */
    public final String getDisplayText() {
        Context context = (CoreApp)BaseApp.getInstance();
        String text = uri;
        if (TextUtils.isEmpty(uri)) {
            text = context.getString(R.string.not_specified);
        } else if (title.equals(uri) == false) {
            text = title + "\n" + uri;
        }
        return text;
    }

    /**
     * Reuses the view holder kept in the parent's tag, creating and storing one on first bind, and
     * records seq in type.
     */
    @Override
    public final void bindView(EditProfileWnd wnd, int seq, EditProfileWnd listener, View parent, Profile2 profile) {
        this.type = seq;
        Object obj = parent.getTag();
        TextActionViewHolder holder = null;
        if (obj instanceof TextActionViewHolder) {
            holder = (TextActionViewHolder)obj;
        } else {
            holder = new TextActionViewHolder(wnd, listener, parent);
            parent.setTag(holder);
        }
        holder.bind(this, profile);
    }

    @Override
    public final int getPriority() {
        return 2;
    }

    /**
     * On a JSONException the error is reported and null is returned.
     */
    @Override
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("t", "msa");
            json.put("su", uri);
            json.put("st", title);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("play music", e);
        }
        return null;
    }

    /**
     * A null object gives an empty action, and a missing "su" reads as an empty string. A missing
     * "st" copies the uri, and a parse error is reported and also yields an empty action.
     */
    @Override
    public final BaseAction parseJson(JSONObject json) {
        BaseAction action = null;
        if (json == null) {
            action = new MusicAction();
        } else {
            try {
                String su = json.optString("su");
                String st;
                if (json.has("st")) {
                    st = json.getString("st");
                } else {
                    st = su;
                }
                action = new MusicAction(su, st);
            } catch (JSONException e) {
                BaseApp.reportException("parse music", e);
                action = new MusicAction();
            }
        }
        return action;
    }

    /**
     * This is the same value that toJson writes under "t".
     */
    @Override
    public final String getKey() {
        return "msa";
    }

    @Override
    public final BaseAction copy() {
        return null;
    }
}
