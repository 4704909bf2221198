package unnamed;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public final class VibrateOptionsItem extends ListPreferenceBase {
	public VibrateOptionsItem(Context context, LifecycleOwner lifecycleOwner, View parentView) {
		super(context, lifecycleOwner, parentView);
	}

	@Override
	public final void onItemSelected(int position) {
		((RebootAction) action).reboot = (entryValueAt(position) == 1);
		profile.dirty = true;
	}

	@Override
	public final void onStateLoaded(Action action, Profile profile) {
		super.onStateLoaded(action, profile);
		// Maps the stored flag back to entry value 1 (true) or 2 (false).
		selectIndex(findIndexOfValue(((RebootAction) this.action).reboot ? 1 : 2));
	}
}
