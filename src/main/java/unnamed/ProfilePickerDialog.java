/*
 * Builds the profile list dialog. It copies the manager's profiles, minus any ids given in the
 * arguments, into the profiles field, and shows them through a lazily made adapter backed by that
 * field. An empty copy gives a message with only OK, so nothing can be picked.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Picker dialog listing the profiles, the counterpart of AutoRuleDialog for profiles. Arguments may
 * carry profile ids to leave out and a flag that adds a Cancel button; a click is handled by
 * DialogClickHandler, which sends the arguments and the picked profile id as the result.
 */
public class ProfilePickerDialog extends BaseDialogFragment3 {
	/**
	 * Argument keys are prefixed with the class name so they do not clash with other extras in the
	 * same Bundle.
	 */
	public static final String profileKey = ProfilePickerDialog.class.getName().concat(".excluded_profiles");
	public static final String cancelKey = ProfilePickerDialog.class.getName().concat(".cancel");
	public final ArrayList<Profile2> profiles = new ArrayList<>();
	/**
	 * Created on first getValue and reused. It holds no copy of its own, so it always shows the
	 * current contents of profiles.
	 */
	public final SynchronizedLazy adapter = new SynchronizedLazy<>(() -> new ProfileAdapter());

	public final class ProfileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return profiles.size();
		}

		@Override
		public long getItemId(int position) {
			final Profile2 profile = getItem(position);
			return profile != null ? profile.id : 0;
		}

		@Override
		public Profile2 getItem(int position) {
			if (position < 0 || position >= getCount()) return null;
			return profiles.get(position);
		}

		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			if (cView == null) {
				// Only a fresh row is inflated and a recycled one is reused; the TextView cast
				// below relies on simple_list_item_1 being a single TextView.
				cView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			final Profile2 profile = getItem(position);
			((TextView) cView).setText(profile != null ? profile.name : cView.getContext().getString(R.string.bl_none));
			return cView;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = requireContext();
		// Cleared first because the list is a field; a second onCreateDialog on the same fragment
		// would otherwise list each profile twice.
		profiles.clear();
		final Bundle args = getArguments();
		final long[] excludedIds = args != null ? args.getLongArray(profileKey) : null;
		final Set<Long> excluded = excludedIds != null ? CollectionUtils.toLongSet(excludedIds) : null;
		final ProfileManager manager = ProfileManager.SingletonHolder.INSTANCE;
		// Iterated under the manager's profilesLock, so writers that take the same lock cannot
		// change the list mid-copy.
		synchronized (manager.profilesLock) {
			for (final Profile2 profile : manager.getProfiles()) {
				if (excluded == null || !excluded.contains(profile.id)) {
					profiles.add(profile);
				}
			}
		}

		final AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(R.string.page_profiles);
		if (profiles.isEmpty()) {
			b.setMessage(R.string.bl_none);
			b.setPositiveButton(android.R.string.ok, null);
		} else {
			b.setAdapter((ProfileAdapter) adapter.getValue(), new DialogClickHandler(2, this));
			// The Cancel button appears only when the caller set the cancel flag.
			if (args != null && args.getBoolean(cancelKey, false)) {
				b.setNegativeButton(android.R.string.cancel, null);
			}
		}
		return b.create();
	}
}
