/*
 * Multi-choice dialog preference that edits a MyActivityCond's activityMask as an array of checked
 * items: bindRule decodes the mask into boxes, and onSelectionChanged encodes the boxes back and
 * marks the profile dirty.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class BoolArrayOption extends MultiChoiceDialogPreference {

    public BoolArrayOption(Context context, LifecycleOwner owner, View root) {
        super(context, owner, root);
    }

    @Override
    public final void bindRule(ConditionBase rule, Profile profile) {
        super.bindRule(rule, profile);
        final MyActivityCond myCond = (MyActivityCond) rule;
        boolean[] selectedArr = decodeMask(myCond.activityMask);
        setCheckedItems(selectedArr);
    }

    /**
     * Uses the rule and profile set by bindRule, so it must not run before bindRule. The cast
     * fails for any rule other than MyActivityCond.
     */
    @Override
    public final void onSelectionChanged(boolean[] selected) {
        final MyActivityCond myCond = (MyActivityCond) rule;
        myCond.activityMask = encodeMask(selected);
        profile.dirty = true;
    }

}
