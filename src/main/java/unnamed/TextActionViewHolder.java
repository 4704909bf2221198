package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.ap.variable.EditTextWithPhraseWnd;

public final class TextActionViewHolder extends RuleItemHolder implements ListItemHolder.OnItemClickListener {

	public TextActionViewHolder(Context context, LifecycleOwner listener, View itemView) {
		super(context, listener, itemView);
		setClickListener(this);
	}

	@Override
	public void bind(BaseAction action, Profile2 profile) {
		// The summary is set after the base bind, from the action's current description.
		super.bind(action, profile);
		setSummary(action.getDescription());
	}

	/**
	 * A tap opens the action's editor: the text editor for a toast, whose result ToastAction takes
	 * under "tos@" plus its row, else ConfigActionWnd at the action's position, found by identity.
	 */
	@Override
	public void onItemClick2(ListItemHolder holder) {
		if (!isUsable() || !checkPermission()) {
			return;
		}
		if (item instanceof ToastAction) {
			EditTextWithPhraseWnd.start((Activity) context, item.getName(), ((ToastAction) item).message, "tos@" + item.type);
			return;
		}
		int i = 0;
		for (BaseAction a : profile.actionList) {
			if (a == item) {
				ConfigActionWnd.start((Activity) context, profile.id, i);
				return;
			}
			++i;
		}
	}
}
