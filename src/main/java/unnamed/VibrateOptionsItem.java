/*
 * List preference that edits a RebootAction's reboot flag. Entry value 1 sets it true and any
 * other value false, and each selection marks the profile dirty.
 */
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
		((RebootAction) item).reboot = (entryValueAt(position) == 1);
		profile.dirty = true;
	}

	@Override
	public final void bind(BaseAction action, Profile2 profile) {
		super.bind(action, profile);
		// A true flag selects value 1, a false flag value 2.
		selectIndex(findIndexOfValue(((RebootAction) this.item).reboot ? 1 : 2));
	}
}
