/*
 * Multi-choice preference bound to a ScreenOnOffCondition's flags bit mask. Binding checks the
 * items decoded from the mask; each selection change re-encodes the checked array into flags and
 * marks the profile dirty.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class BoolListWidget extends MultiChoiceDialogPreference {

    @Override
    public final void bindRule(ConditionBase condition, Profile profile) {
        super.bindRule(condition, profile);
        // The cast assumes the bound rule is a ScreenOnOffCondition; any other condition type
        // throws ClassCastException.
        this.setCheckedItems(this.decodeMask(((ScreenOnOffCondition) this.rule).flags));
    }

    @Override
    public final void onSelectionChanged(boolean[] checked) {
        ((ScreenOnOffCondition) this.rule).flags = encodeMask(checked);
        this.profile.dirty = true;
    }

    public BoolListWidget(Context context, LifecycleOwner owner, View view) {
        super(context, owner, view);
    }
}
