/*
 * Binds a LifecycleView row's checked state to the roaming flag of its condition, which must be a
 * DataRoamingCondition. isChecked reads the flag, and setChecked writes it straight into the
 * condition object.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class SwitchItemView extends LifecycleView {
    public SwitchItemView(Context context, LifecycleOwner lifecycleOwner, View view, int index) {
        super(context, lifecycleOwner, view, index);
    }

    @Override
    public final boolean isChecked() {
        ConditionBase conditionBase = condition;
        if (conditionBase == null) {
            conditionBase = null;
            return ((DataRoamingCondition) conditionBase).roaming;
        }
        return ((DataRoamingCondition) conditionBase).roaming;
    }

    @Override
    public final void setChecked(boolean checked) {
        // With no condition attached, setChecked throws NullPointerException rather than keeping
        // the value anywhere else.
        ConditionBase conditionBase = this.condition;
        if (conditionBase != null) {
            ((DataRoamingCondition) conditionBase).roaming = checked;
            return;
        }

        throw new NullPointerException();
    }
}
