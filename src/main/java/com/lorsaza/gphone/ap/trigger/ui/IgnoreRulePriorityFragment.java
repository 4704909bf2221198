/*
 * Builds a small dialog in code with an advanced section header, an optional switch row for
 * ignoring rule priority, and a clickable row for re-running the begin profile. The switch's
 * starting state and the row's summary come from the arguments under IGNORE_RULE_PRIORITY_KEY and
 * DESC_KEY. onCreate reads them before onCreateView builds the rows. Either row reports to the
 * host activity through Callbacks when the host implements it, and then dismisses the dialog.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.aprofile.R;

import unnamed.BaseDialogFragment2;
import unnamed.LifecycleGroupView;
import unnamed.ListItemHolder;
import unnamed.NegateCondEditor;
import unnamed.StringUtils;
import unnamed.ViewFinder;

public final class IgnoreRulePriorityFragment extends BaseDialogFragment2 implements ListItemHolder.OnItemClickListener, ListItemHolder.ItemCallback {
	/**
	 * Argument keys are derived from the class name, so they do not collide with keys from other
	 * classes in the same Bundle.
	 */
	public static final String IGNORE_RULE_PRIORITY_KEY = StringUtils.concat(IgnoreRulePriorityFragment.class.getName(), ".irr");
	public static final String DESC_KEY = StringUtils.concat(IgnoreRulePriorityFragment.class.getName(), ".tst");
	/**
	 * Stays null when the rule_priority preference is off, because the switch row is then never
	 * created.
	 */
	public NegateCondEditor ignoreRulePriorityItem;
	public LifecycleGroupView rerunItem;
	public boolean ignoreRulePriority;
	public String rerunDesc;

	public IgnoreRulePriorityFragment() {
	}

	@Override
	public void onItemChanged(final ListItemHolder item) {
		// Runs for a change to the switch row only, and sends its new state to the host.
		if (item == ignoreRulePriorityItem) {
			final boolean checked = ignoreRulePriorityItem.switchView.isChecked();
			final Object hostActivity = getHostActivity();
			// A host that does not implement Callbacks gets no notification, but the dialog is
			// still dismissed.
			final Callbacks callbacks = hostActivity instanceof Callbacks ? (Callbacks) hostActivity : null;
			if (callbacks != null) {
				callbacks.setIgnoreRulePriority(checked);
			}
			dismiss();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		final FragmentActivity activity = requireActivity();
		final LifecycleOwner owner = getViewLifecycleOwner();
		final LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Advanced section
		View view = LayoutInflater.from(activity).inflate(R.layout.field_section_text_view, layout, false);
		final TextView textView = (TextView) ViewFinder.findView(view, R.id.text);
		ViewFinder.findView(view, R.id.summary);
		final View topDivider = ViewFinder.findView(view, R.id.top_divider);
		topDivider.setVisibility(View.VISIBLE);
		layout.addView(view);
		textView.setText(this.getString(R.string.pref_advanced_title));
		topDivider.setVisibility(View.GONE);

		// Ignore rule priority
		boolean rulePriority = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rule_priority", true);
		// The preference defaults to true when unset, so the switch row is shown unless the
		// preference is stored as false.
		if (rulePriority) {
			ignoreRulePriorityItem = new NegateCondEditor(activity, owner, layout);
			this.ignoreRulePriorityItem.setCheckedState(ignoreRulePriority);
			this.ignoreRulePriorityItem.setTitle(this.getString(R.string.fld_ignore_rule_priority_title));
			this.ignoreRulePriorityItem.setSummary(this.getString(R.string.fld_ignore_rule_priority_desc));
			this.ignoreRulePriorityItem.setListener(this);
		}

		// Re-run begin
		rerunItem = new LifecycleGroupView(activity, owner, layout);
		rerunItem.setTitle(this.getString(R.string.fld_rerun_begin_profile_title));
		// A null or empty description falls back to the default summary string.
		if (TextUtils.isEmpty(this.rerunDesc)) {
			rerunItem.setSummary(this.getString(R.string.fld_rerun_begin_profile_desc));
		} else {
			rerunItem.setSummary(this.rerunDesc);
		}
		this.rerunItem.setClickListener(this);

		return layout;
	}

	@Override
	public void onItemClick2(final ListItemHolder item) {
		// Runs only for clicks on the re-run row.
		if (item == rerunItem) {
			final Object hostActivity = getHostActivity();
			final Callbacks callbacks = hostActivity instanceof Callbacks ? (Callbacks) hostActivity : null;
			if (callbacks != null) {
				callbacks.onRerunBeginProfile();
			}
			dismiss();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final BaseBundle arg = arguments;
		// Without arguments the dialog closes at once, and the fields keep their defaults of false
		// and null.
		if (arg == null) {
			dismiss();
			return;
		}
		// A missing key reads as false.
		this.ignoreRulePriority = arg.getBoolean(IGNORE_RULE_PRIORITY_KEY);
		this.rerunDesc = arg.getString(DESC_KEY);
	}

	/**
	 * Callbacks the host activity must implement
	 */
	public interface Callbacks {
		/**
		 * Ignore rule priority checkbox state changed, and the dialog should be dismissed.
		 * 
		 * @param checked
		 *            new checkbox state
		 */
		void setIgnoreRulePriority(boolean checked);

		/**
		 * Re-run begin profile, and the dialog should be dismissed.
		 */
		void onRerunBeginProfile();
	}
}
