package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Switch row bound to the enabled flag of an AirplaneModeCondition. The bound condition must be of
 * that type.
 */
public final class AdRowView extends LifecycleView {
    public AdRowView(Context context, LifecycleOwner lifecycleOwner, View view, int index) {
        super(context, lifecycleOwner, view, index);
    }

    @Override
    public final boolean isChecked() {
        return ((AirplaneModeCondition) condition).enabled;
    }

    @Override
    public final void setChecked(boolean checked) {
        ((AirplaneModeCondition) condition).enabled = checked;
    }
}
