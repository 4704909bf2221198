/*
 * Abstract base for profile actions that store a sound URI string. Subclasses supply the validity
 * test and the log name. isEnabled only validates and logs the URI. getDescription turns it into a
 * ringtone title, or else a "silent" or "not specified" label. JSON output keeps the URI under
 * "su".
 */
package unnamed;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SoundUriAction extends BaseAction {
	public String uri;
	public boolean silent;

	public SoundUriAction(String uri) {
		this.uri = uri;
	}

	@Override
	public final boolean isEnabled() {
		// Nothing is played or written here; the result is just the subclass's validity check,
		// with an empty URI logged as "null".
		boolean isValid = isValid(uri);

		CoreApp app = (CoreApp) BaseApp.getInstance();
		String msg = isValid ? "" : ", error";
		StringUtils.logResult(new StringBuilder().append(getLogName()).append(": ")
				.append(TextUtils.isEmpty(uri) ? "null" : uri), msg, app);

		return isValid;
	}

	@Override
	public boolean isRunnable() {
		return true;
	}

	public abstract boolean isValid(String uri);

	public abstract String getLogName();

	@Override
	public final void bindView(EditProfileWnd wnd, int idx, EditProfileWnd settings,
							   View v, Profile2 profile) {
		this.type = idx;
		Object holder = v.getTag();
		if (!(holder instanceof TextActionViewHolder)) {
			holder = new TextActionViewHolder(wnd, settings, v);
			v.setTag(holder);
		}
		((TextActionViewHolder) holder).bind(this, profile);
	}

	@Override
	public final String getDescription() {
		CoreApp app = (CoreApp) BaseApp.getInstance();
		try {
			// A null or empty URI skips the lookup, so the silent flag alone picks the label.
			Ringtone ringtone = TextUtils.isEmpty(uri) ? null : RingtoneManager.getRingtone(app, Uri.parse(uri));
			if (null == ringtone) {
				if (silent) {
					return app.getString(R.string.silent);
				}
				return app.getString(R.string.not_specified);
			}
			return ringtone.getTitle(app);
		} catch (Exception e) {
			BaseApp.reportException(getLogName(), e);
		}
		return uri == null ? app.getString(R.string.not_specified) : uri;
	}

	@Override
	public final JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("t", getKey());
			// With org.json, putting a null value removes the key, so a null URI leaves "su"
			// absent.
			json.put("su", uri);
			return json;
		} catch (JSONException e) {
			BaseApp.reportException(getLogName(), e);
		}
		return null;
	}

	@Override
	public final void appendLogDescription(BaseApp context, StringBuilder sb) {
		sb.append(getLabel());
		sb.append(", ");
		sb.append(uri);
		sb.append("$\n");
	}

    @Override
    public final boolean isConfirmable() {
		// An empty URI is confirmable only when the action is marked silent; otherwise
		// confirmation follows isRunnable, which is true here unless a subclass overrides it.
		if (!silent && TextUtils.isEmpty(uri)) {
			return false;
		}
        return isRunnable();
    }
}
