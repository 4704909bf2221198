/*
 * Checkable view whose checked state is the enabled flag of its inherited condition, which must be
 * a DataRoamingOptCondition.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class ToggleableView extends LifecycleView {

    @Override
    public final boolean isChecked() {
        ConditionBase cond = super.condition;
        if (cond == null) {
            cond = null;
        }
        DataRoamingOptCondition c = (DataRoamingOptCondition) cond;
        // Requires a non-null DataRoamingOptCondition; otherwise the cast or field access throws.
        return c.enabled;
    }

    @Override
    public final void setChecked(boolean expanded) {
        ConditionBase cond = super.condition;
        if (cond == null) {
            cond = null;
        }
        DataRoamingOptCondition c = (DataRoamingOptCondition) cond;
        // Writes straight into the shared condition object, so the change is seen by anything else
        // holding it. A null or differently typed condition throws here, as in isChecked.
        c.enabled = expanded;
    }

    public ToggleableView(Context context, LifecycleOwner lifecycleOwner, View contentView, int layoutResId) {
        super(context, lifecycleOwner, contentView, layoutResId);
    }
}
