/*
 * Toggle holder whose checked state reads and writes the enabled flag of its condition, which must
 * be a MobileDataCondition or the casts throw.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class ConditionToggleHolder extends LifecycleView {
    public ConditionToggleHolder(Context context, LifecycleOwner lifecycleOwner, View view, int i) {
        super(context, lifecycleOwner, view, i);
    }

    @Override
    public boolean isChecked() {
        return ((MobileDataCondition) condition).enabled;
    }

    @Override
    public void setChecked(boolean z) {
        ((MobileDataCondition) condition).enabled = z;
    }
}
