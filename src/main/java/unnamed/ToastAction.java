/*
 * A profile action that shows a toast with a stored message. Its isEnabled call expands any
 * placeholders, shows the toast on the main thread or through a posted task, and logs a shortened
 * copy. The message always passes through setMessage, which stores it and updates hasPlaceholder.
 * The action saves itself as JSON with type "tos" and the text under "ms", and parseJson rebuilds
 * it. An edit screen sets the message through onActivityResult. onInit and onPrepare pass
 * placeholder visits to the shared template engine, only when the message has placeholders.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ToastAction extends BaseAction {

	public String message;
	/**
	 * Kept in step with message by setMessage, so the placeholder work can be skipped for plain
	 * text.
	 */
	public boolean hasPlaceholder;

	public ToastAction() {
		this(null);
	}

	public ToastAction(String message) {
		setMessage(message);
	}

	@Override
	public boolean isDisplayable() {
		return false;
	}

	@Override
	public boolean isRunnable() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		String msg;
		if (hasPlaceholder) {
			msg = ExprEvaluator.INSTANCE.expand(message).toString();
		} else {
			msg = this.message;
		}
		// A toast has to be shown from the main thread. From any other thread, a ToastTask
		// carrying the expanded text is run through TaskRunner.
		if (ProcessUtils.isMainThread()) {
			AppUtils.showToast(Toast.LENGTH_LONG, (CoreApp) BaseApp.getInstance(), msg);
		} else {
			TaskRunner.runImmediately(new ToastTask(msg));
		}
		AppLog.logInfo((CoreApp) BaseApp.getInstance(), "toast: " + TextFormatter.ellipsize(8, msg));
		return true;
	}

	@Override
	public String getKey() {
		return "tos";
	}

	@Override
	public String getName() {
		return BaseApp.getInstance().getString(R.string.action_toast);
	}

	@Override
	public boolean isConfirmable() {
		return !TextUtils.isEmpty(message);
	}

	@Override
	public BaseAction copy() {
		return null;
	}

	@Override
	public int getPriority() {
		return 2;
	}

	@Override
	public void bindView(EditProfileWnd wnd, int type, EditProfileWnd host, View view, Profile2 profile) {
		// The type is stored for use in onActivityResult, which uses it to match replies for this
		// action.
		this.type = type;
		Object holder = view.getTag();
		// A view holder already in the view's tag is reused, and a new one is created only when
		// the tag is missing or of another type.
		if (!(holder instanceof TextActionViewHolder)) {
			holder = new TextActionViewHolder(wnd, host, view);
			view.setTag(holder);
		}
		((TextActionViewHolder) holder).bind(this, profile);
	}

	@Override
	public String getDescription() {
		if (TextUtils.isEmpty(message)) {
			return BaseApp.getInstance().getString(R.string.not_specified);
		} else {
			return TextFormatter.ellipsize(8, message);
		}
	}

	@Override
	public JSONObject toJson() {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("t", "tos");
			obj.put("ms", message);
			return obj;
		} catch (JSONException e) {
			BaseApp.reportException("toast", e);
			return null;
		}
	}

	@Override
	public BaseAction parseJson(JSONObject obj) {
		BaseAction action;
		if (null == obj) {
			action = new ToastAction();
		} else {
			// optString returns "" for a missing "ms" key, so the action gets an empty message
			// instead of null.
			final String msg = obj.optString("ms");
			action = new ToastAction(msg);
		}
		return action;
	}

	@Override
	public String getLabel() {
		return "Toast";
	}

	@Override
	public void appendLogDescription(BaseApp app, StringBuilder sb) {
		sb.append(getLabel());
		sb.append(", ");
		final String msg = message;
		// Only the length of the message is logged, never its text.
		sb.append(null == msg ? 0 : msg.length());
		sb.append(" chars$\n");
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode && 1002 == requestCode && null != data) {
			final String id = data.getStringExtra("cd");
			// A reply is taken only when its "cd" extra matches this action's slot. For example,
			// type 3 needs "tos@3", and any other value returns false.
			if (("tos@" + type).equals(id)) {
				final String msg = data.getStringExtra("txt");
				setMessage(null == msg ? "" : msg);
				return true;
			}
		}
		return false;
	}

	public void setMessage(String message2) {
		// A null message becomes "". Text longer than 300 characters is cut to its first 300, so
		// 450 characters become 300. hasPlaceholder is then recomputed from the stored text.
		if (null == message2) {
			message = "";
		} else if (message2.length() > 300) {
			message = message2.substring(0, 300);
		} else {
			message = message2;
		}
		hasPlaceholder = ExprEvaluator.containsPlaceholder(message);
	}

	@Override
	public void onInit(final PermissionSet flags) {
		if (hasPlaceholder) {
			// Placeholders are visited only in messages that have them: mode 1 here and mode 0
			// in onPrepare.
			ExprEvaluator.template.visitPlaceholders(message, new ResultHandler(1, flags));
		}
	}

	@Override
	public void onPrepare(final Flag2 flags) {
		if (hasPlaceholder) {
			ExprEvaluator.template.visitPlaceholders(message, new ResultHandler(0, flags));
		}
	}

	@Override
	public boolean isSuppressed() {
		return true;
	}
}
