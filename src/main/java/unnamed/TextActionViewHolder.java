package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class TextActionViewHolder extends RuleItemHolder {

	public TextActionViewHolder(Context context, LifecycleOwner listener, View itemView) {
		super(context, listener, itemView);
	}

	@Override
	public void bind(BaseAction action, Profile2 profile) {
		// The summary is set after the base bind, from the action's current description.
		super.bind(action, profile);
		setSummary(action.getDescription());
	}
}
