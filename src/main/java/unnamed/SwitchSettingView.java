/*
 * A switch row whose checked state lives in the action it edits. isChecked and setChecked read and
 * write the checked flag of action, which must be a CheckableSetting or the cast throws.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class SwitchSettingView extends SwitchSettingView_base {
    @Override
    public final boolean isChecked() {
        return ((CheckableSetting)action).checked;
    }

    @Override
    public final void setChecked(boolean isChecked) {
        ((CheckableSetting)action).checked = isChecked;
    }

    public SwitchSettingView(Context context, LifecycleOwner lifecycleOwner, View parent, int groupCount) {
        super(context, lifecycleOwner, parent, groupCount);
    }
}
