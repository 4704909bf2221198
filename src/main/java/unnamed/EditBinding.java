package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Switch row bound to the enabled flag of a BtOptionCondition. The bound condition must be of that
 * type.
 */
public final class EditBinding extends LifecycleView {
    public EditBinding(Context context, LifecycleOwner lifecycleOwner, View view, int index) {
        super(context, lifecycleOwner, view, index);
    }

    @Override
    public final boolean isChecked() {
        return ((BtOptionCondition) condition).enabled;
    }

    @Override
    public final void setChecked(boolean checked) {
        ((BtOptionCondition) condition).enabled = checked;
    }
}
