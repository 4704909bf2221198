/*
 * A multi-choice preference for a location-mode condition. Binding decodes the condition's mode
 * mask into checked items, and each selection change encodes the items back into the mode and
 * marks the profile dirty.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class MultiChoiceView extends MultiChoiceDialogPreference {
    @Override
    public final void bindRule(ConditionBase rule, Profile profile) {
        super.bindRule(rule, profile);
        boolean[] items = decodeMask(((LocationModeCondition) this.rule).mode);
        setCheckedItems(items);
    }

    @Override
    public final void onSelectionChanged(boolean[] items) {
        ((LocationModeCondition) rule).mode = encodeMask(items);
        profile.dirty = true;
    }

    public MultiChoiceView(Context context, LifecycleOwner owner, View mv) {
        super(context, owner, mv);
    }
}
