/*
 * Binds a list-preference row to a ColorModeAction's mode. bind selects the entry that matches the
 * current mode, and choosing an entry stores its value in the action and marks the profile dirty.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class OptionAction extends ListPreferenceBase {
    public OptionAction(Context context, LifecycleOwner lifecycleOwner, View itemView) {
        super(context, lifecycleOwner, itemView);
    }

    @Override
    public final void onItemSelected(int position) {
        ColorModeAction setting = (ColorModeAction) item;
        setting.mode = entryValueAt(position);
        profile.dirty = true;
    }

    @Override
    public final void bind(BaseAction Action, Profile2 Profile) {
        // The superclass bind runs first so that the item is set before it is cast.
        super.bind(Action, Profile);
        ColorModeAction setting = (ColorModeAction) item;
        selectIndex(findIndexOfValue(setting.mode));
    }
}
