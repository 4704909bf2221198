package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Editor row of a CallStateCondition: the checked call states are the bits of its mask.
 */
public final class CallStateViewHolder extends MultiChoiceDialogPreference {

	public CallStateViewHolder(Context context, LifecycleOwner listener, View itemView) {
		super(context, listener, itemView);
	}

	@Override
	public void bindRule(ConditionBase rule, Profile profile) {
		super.bindRule(rule, profile);
		CallStateCondition item = (CallStateCondition)super.rule;
		this.setCheckedItems(decodeMask(item.callStateMask));
	}

	@Override
	public void onSelectionChanged(boolean[] newValue) {
		CallStateCondition item = (CallStateCondition)super.rule;
		// The selection is stored as a mask, and the profile is marked dirty.
		item.callStateMask = encodeMask(newValue);
		profile.dirty = true;
	}
}
