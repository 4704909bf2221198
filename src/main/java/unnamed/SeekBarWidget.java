package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class SeekBarWidget extends ListPreferenceBase {

    /**
     * Writes the chosen entry's value into the rule and marks the binding dirty.
     */
    @Override
    public final void onItemSelected(int n) {
        ((SeekBarValue) this.rule).value = this.entryValueAt(n);
        this.binding.dirty = true;
    }

    @Override
    public final void onBind(BaseAction action, Profile2 profile) {
        super.onBind(action, profile);
        // Reselects the entry matching the stored value once the base bind is done.
        this.selectIndex(this.findIndexOfValue(((SeekBarValue) this.rule).value));
    }

    public SeekBarWidget(Context context, LifecycleOwner owner, View view) {
        super(context, owner, view);
    }
}
