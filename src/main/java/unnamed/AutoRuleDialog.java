/*
 * Builds a dialog that lists automation profiles from the rule registry, leaving out any whose ids
 * are passed in the arguments under excludedRulesKey. onCreateDialog rebuilds selectedRules on
 * each call, and RuleAdapter draws its rows straight from that list. If nothing is left, the
 * dialog shows a plain message with an OK button. Otherwise it shows the list, and taps go to
 * DialogClickHandler with this fragment. A Cancel button is added only when the boolean under
 * cancelKey is true.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Set;

public class AutoRuleDialog extends BaseDialogFragment3 {
	/**
	 * Argument keys are the fully qualified class name plus a suffix, so they cannot clash with
	 * other keys in the same Bundle.
	 */
	public static final String excludedRulesKey, cancelKey;
	/**
	 * Backing list for RuleAdapter; an adapter position is an index into this list.
	 */
	public final ArrayList<Profile> selectedRules = new ArrayList<>();
	/**
	 * Created on the first getValue call in onCreateDialog and reused afterwards, so every dialog
	 * this fragment builds shares one adapter.
	 */
	public final SynchronizedLazy adapter = new SynchronizedLazy<>(() -> new RuleAdapter());

	static {
		final String base = AutoRuleDialog.class.getName();
		excludedRulesKey = base.concat(".excluded_rules");
		cancelKey = base.concat(".cancel");
	}

	/**
	 * Holds the row's icon and title so a recycled row does not look them up again; it is stored
	 * as the row view's tag.
	 */
	public final static class RuleViewHolder {
		public final ImageView icon;
		public final TextView title;

		public RuleViewHolder(View v) {
			icon = (ImageView) ViewFinder.requireView(v, R.id.icon);
			title = (TextView) ViewFinder.requireView(v, R.id.title);
		}
	}

	public final class RuleAdapter extends BaseAdapter {
		/**
		 * Lazy, so requireContext runs at the first getView, when the dialog is already being
		 * shown, and not while the adapter is being built.
		 */
		public final SynchronizedLazy inflater = new SynchronizedLazy<>(() -> LayoutInflater.from(requireContext()));

		@Override
		public int getCount() {
			return selectedRules.size();
		}

		@Override
		public long getItemId(int position) {
			// Out-of-range positions get id 0, because getItem returns null for them.
			Profile rule = getItem(position);
			return rule != null ? rule.id : 0;
		}

		@Override
		public Profile getItem(int position) {
			// Returns null instead of throwing; getView then draws a "none" row with the
			// placeholder icon.
			if (position < 0 || position >= getCount()) return null;
			return selectedRules.get(position);
		}

		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			// A new row is inflated only when the list offers no view to recycle.
			if (cView == null) {
				cView = ((LayoutInflater) inflater.getValue()).inflate(R.layout.simple_rule_dlg_list_item, parent, false);
			}

			RuleViewHolder viewHolder;
			final Object tag = cView.getTag();
			// A recycled row already carries its holder; any other tag is replaced with a new
			// holder.
			if (tag instanceof RuleViewHolder) {
				viewHolder = (RuleViewHolder) tag;
			} else {
				cView.setTag(viewHolder = new RuleViewHolder(cView));
			}

			final Profile rule = getItem(position);
			if (rule != null) {
				viewHolder.title.setText(rule.name);
				viewHolder.icon.setImageResource(rule.icon);
				// SRC_IN paints every opaque pixel of the icon in rule.bgColor, so the icon takes
				// the profile's colour.
				viewHolder.icon.setColorFilter(new PorterDuffColorFilter(rule.bgColor, PorterDuff.Mode.SRC_IN));
			} else {
				viewHolder.title.setText(cView.getContext().getString(R.string.bl_none));
				viewHolder.icon.setImageResource(R.drawable.ic_no_icon);
			}
			return cView;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context themeWrapper = requireContext();
		// Cleared first because onCreateDialog can run again for the same fragment; without this,
		// profiles would be listed twice.
		selectedRules.clear();
		final Bundle args = getArguments();
		long[] excludedRules = null;
		Set<Long> excludedRuleSet = null;
		if (args != null) {
			excludedRules = args.getLongArray(excludedRulesKey);
			if (excludedRules != null) {
				excludedRuleSet = CollectionUtils.toLongSet(excludedRules);
			}
		}

		final CoreApp app = (CoreApp) BaseApp.getInstance();
		final java.util.List<Profile> allProfiles = RuleManager.ProfileRegistryHolder.INSTANCE.getRules();
		// A missing or empty exclusion array means every registered profile is listed.
		if (null == excludedRuleSet || excludedRuleSet.isEmpty()) {
			selectedRules.addAll(allProfiles);
		} else {
			// select rules not in excluded
			final Set<Long> excluded = excludedRuleSet;
			// Keeps the registry order and drops excluded ids; for example, registry ids 1, 2 and
			// 3 with excluded [2] give selectedRules 1 and 3.
			final FilteredIterator itr = new FilteredIterator(new FilteredIterable(allProfiles::iterator,
					rule -> !excluded.contains(((Profile) rule).id)));
			while (itr.hasNext()) {
				selectedRules.add((Profile) itr.next());
			}
		}

		final AlertDialog dlg;
		// With no candidates a list would be empty, so a message dialog is shown instead; its OK
		// button only dismisses.
		if (0 == selectedRules.size()) {
			AlertDialog.Builder b = new AlertDialog.Builder(themeWrapper);
			b.setTitle(R.string.page_auto_rules);
			b.setMessage(R.string.no_candidate);
			b.setPositiveButton(android.R.string.ok, null);
			dlg = b.create();
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(themeWrapper);
			b.setTitle(R.string.page_auto_rules);
			b.setAdapter((RuleAdapter) adapter.getValue(), new DialogClickHandler(3, this));
			final Bundle bundle = getArguments();
			// The Cancel button is off unless the caller asks for it, because getBoolean defaults
			// to false.
			if (bundle != null && bundle.getBoolean(cancelKey, false)) {
				b.setNegativeButton(android.R.string.cancel, null);
			}
			dlg = b.create();
		}
		return dlg;
	}
}
