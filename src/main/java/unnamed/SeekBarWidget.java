/*
 * Binds a list preference to a LocationModeAction's mode. bind selects the index whose entry value
 * matches the current mode, and picking an entry writes that value back through onItemSelected.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class SeekBarWidget extends ListPreferenceBase {

    /**
     * Writes the chosen entry's value into the action and marks the profile dirty.
     */
    @Override
    public final void onItemSelected(int n) {
        ((LocationModeAction) this.item).mode = this.entryValueAt(n);
        this.profile.dirty = true;
    }

    @Override
    public final void bind(BaseAction action, Profile2 profile) {
        super.bind(action, profile);
        // The cast assumes super.bind stored a LocationModeAction in item; another action type
        // throws ClassCastException.
        this.selectIndex(this.findIndexOfValue(((LocationModeAction) this.item).mode));
    }

    public SeekBarWidget(Context context, LifecycleOwner owner, View view) {
        super(context, owner, view);
    }
}
