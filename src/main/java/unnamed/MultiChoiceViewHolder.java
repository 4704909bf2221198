/*
 * Multi-choice holder for a RingerModeCondition. Binding decodes the stored ringerMode bitmask
 * into checked items, and a selection change encodes the checks back into the mask and marks the
 * profile dirty.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class MultiChoiceViewHolder extends MultiChoiceDialogPreference {

	public MultiChoiceViewHolder(Context context, LifecycleOwner listener, View itemView) {
		super(context, listener, itemView);
	}

	@Override
	public void bindRule(ConditionBase rule, Profile profile) {
		super.bindRule(rule, profile);
		RingerModeCondition item = (RingerModeCondition)super.rule;
		this.setCheckedItems(decodeMask(item.ringerMode));
	}

	@Override
	public void onSelectionChanged(boolean[] newValue) {
		RingerModeCondition item = (RingerModeCondition)super.rule;
		item.ringerMode = encodeMask(newValue);
		profile.dirty = true;
	}
}
